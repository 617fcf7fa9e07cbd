package unnamed;

/**
 * Exception thrown when the SDK is used and not activated.
 */
public class SdkNotActivatedException extends Exception {
  /**
   * Constructor to initializes the exception with message
   */
  public SdkNotActivatedException() {
    // Same message whether the SDK was never initialized or is only not yet activated.
    super("MaaS360 SDK not activated.");
  }
}
