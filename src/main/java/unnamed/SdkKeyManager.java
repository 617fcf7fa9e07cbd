/*
 * Keeps one shared key and secret pair. The first getInstance call fixes the values, and cleanup
 * clears them so the next getInstance builds a new instance from its own arguments.
 */
package unnamed;

/**
 * The key manager for the SDK.
 */
public class SdkKeyManager {

	private static final String TAG = SdkKeyManager.class.getSimpleName();
	private String sdkKey;
	private String sdkSecret;
	private static SdkKeyManager instance;

	private static final Object lock = new Object();

	private SdkKeyManager(String sdkKey, String sdkSecret) {
		this.sdkKey = sdkKey;
		this.sdkSecret = sdkSecret;
	}

	public static SdkKeyManager getInstance(String sdkKey, String sdkSecret) {
		if (instance == null) { 
			synchronized (lock) {
				if (instance == null) {
					instance = new SdkKeyManager(sdkKey, sdkSecret);
				} 
			}
		}
		return instance;
	}
	
	public static void cleanup() {
		if (instance == null) {
			// Calling cleanup a second time only logs a warning.
			FileLogger.warn(TAG, "SDKKeyManager already cleaned up.");
		} else{
			instance.sdkKey = null;
			instance.sdkSecret = null;
			instance = null;
		}
	}
	
}
