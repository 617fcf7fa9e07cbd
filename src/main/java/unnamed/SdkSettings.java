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

  /**
   * Whether the agent's single sign-on session is checked. The checks stay on unless a settings
   * class turns them off.
   */
  default boolean isSsoEnabled() {
    return true;
  }

  default boolean isSsoCheckEnabled() {
    return true;
  }

  default boolean isSsoFirst() {
    return true;
  }

  /**
   * Whether the rooted device restriction of the policy is applied.
   */
  default boolean isRootCheckEnabled() {
    return true;
  }

}
