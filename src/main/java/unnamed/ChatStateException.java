/*
 * Unchecked exception that can be built either empty or with a detail message.
 */
package unnamed;

public class ChatStateException extends RuntimeException {

	private static final long serialVersionUID = -1928831323381628790L;

	public ChatStateException() {
		super();
	}

	public ChatStateException(String detailMessage) {
		super(detailMessage);
	}

}
