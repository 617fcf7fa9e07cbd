/*
 * Unchecked exception that can be built either empty or with a detail message passed to
 * RuntimeException.
 */
package unnamed;

public class ChatProtocolException extends RuntimeException {

	private static final long serialVersionUID = -1928832323381628790L;

	public ChatProtocolException() {
		super();
	}

	public ChatProtocolException(String detailMessage) {
		super(detailMessage);
	}
	
}
