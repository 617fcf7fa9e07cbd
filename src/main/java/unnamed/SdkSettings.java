package unnamed;

/**
 * Baseline settings for the SDK.
 */
public interface SdkSettings extends BaseSettings {

  /**
   * Identify if the application data should be wiped when the SDK is wiped.
   * 
   * @return whether or not to auto wipe data.
   */
  boolean isSelectiveWipeAutoEnforced();

  /**
   * Whether the container may be locked.
   */
  boolean isLockingAllowed();

}
