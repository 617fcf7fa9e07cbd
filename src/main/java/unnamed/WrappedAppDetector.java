/*
 * Exposes a static detector that getInstance returns as it stands, so callers must check for null
 * before calling isWrapped. The wrapped flag is fixed when the detector is constructed.
 */
package unnamed;

/**
 * Tells whether the app runs inside the app wrapper. Only a wrapper sets the instance; an app
 * built with the SDK, as this one, has none.
 */
public class WrappedAppDetector {

	private static WrappedAppDetector instance;

	private final boolean wrapped;

	private WrappedAppDetector(boolean wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * @return the detector, or null when no wrapper set one
	 */
	public static WrappedAppDetector getInstance() {
		return instance;
	}

	public boolean isWrapped() {
		return wrapped;
	}
}
