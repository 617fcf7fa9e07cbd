package unnamed;

import java.lang.ref.WeakReference;

/**
 * A CertHash implementation that lazily constructs a byte[] each time it's
 * needed, but uses WeakRefs to keep the memory overhead as low as possible.
 */
abstract class LazyCertHash extends CertHash {
	/**
	 * Shared empty reference, so the first getBytes call always computes.
	 */
	private static final WeakReference<byte[]> NULL_REF =
			new WeakReference<byte[]>(null);
	private WeakReference<byte[]> cached =
			NULL_REF;

	LazyCertHash(byte[] data) {
		super(data);
	}

	@Override
	byte[] getBytes() {
		// Recomputes after the weak reference is cleared. computeBytes must return the same
		// contents every time to keep equals stable.
		synchronized (this) {
			byte[] result = cached.get();
			if (result == null) {
				result = computeBytes();
				cached = new WeakReference<byte[]>(result);
			}
			return result;
		}
	}

	protected abstract byte[] computeBytes();
}
