/*
 * Unchecked exception built either empty or around a causing Throwable; it has no message-only
 * constructor.
 */
package unnamed;

public class ChatWrapperException extends RuntimeException {

	private static final long serialVersionUID = -1928732323318162989L;

	public ChatWrapperException() {
		super();
	}

	public ChatWrapperException(Throwable e) {
		super(e);
	}

}
