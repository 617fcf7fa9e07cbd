package unnamed;

/**
 * Exception thrown when the SDK cannot be initialized.
 */
public class SdkInitializationException extends Exception {
  /**
   * Constructor to initializes the exception with description message
   * 
   * @param message
   */
  public SdkInitializationException(final String message) {
    // The message tells an already activated SDK apart from invalid parameters.
    super(message);
  }
}
