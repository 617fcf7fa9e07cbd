/*
 * Unchecked exception that can be built either empty or with a detail message passed to
 * RuntimeException.
 */
package unnamed;

public class ChatSessionException extends RuntimeException {

	private static final long serialVersionUID = -1928812323371628790L;

	public ChatSessionException() {
		super();
	}

	public ChatSessionException(String detailMessage) {
		super(detailMessage);
	}

}
