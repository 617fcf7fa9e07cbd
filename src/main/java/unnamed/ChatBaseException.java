/*
 * Unchecked exception with only the default constructor; ChatHeaderException extends it to carry
 * headers.
 */
package unnamed;

public class ChatBaseException extends RuntimeException {

	private static final long serialVersionUID = -1928832323318162988L;

}
