package unnamed;

/**
 * An exception thrown when the enterprise gateway is not enabled in policy.
 */
public class EnterpriseGatewayException extends Exception {
  /**
   * Initialize the exception with the message
   */
  public EnterpriseGatewayException() {
    // The message is fixed; this constructor is the only way to create the exception.
    super("Enterprise Gateway not enabled in policy");
  }
}
