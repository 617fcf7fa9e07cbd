/*
 * Unchecked exception that can be built empty, with a detail message, or wrapping a causing
 * Throwable.
 */
package unnamed;

public class ChatFailureException extends RuntimeException {

	private static final long serialVersionUID = -1928832323318162989L;

	public ChatFailureException() {
		super();
	}

	public ChatFailureException(String detailMessage) {
		super(detailMessage);
	}
	
	public ChatFailureException(Throwable e) {
		super(e);
	}

}
