/*
 * Unchecked exception with only the default constructor, so it carries no message.
 */
package unnamed;

public class ChatAbortException extends RuntimeException {

	private static final long serialVersionUID = -1928832673371628790L;

}
