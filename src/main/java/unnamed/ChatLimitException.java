/*
 * Unchecked exception with only the default constructor, so it carries no message.
 */
package unnamed;

public class ChatLimitException extends RuntimeException {

	private static final long serialVersionUID = -1928832323318162990L;

}
