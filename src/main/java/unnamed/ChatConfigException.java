/*
 * Unchecked exception that can be built either empty or with a detail message passed to
 * RuntimeException.
 */
package unnamed;

public class ChatConfigException extends RuntimeException {

	private static final long serialVersionUID = -1928832323371628790L;

	public ChatConfigException() {
		super();
	}

	public ChatConfigException(String detailMessage) {
		super(detailMessage);
	}
	
}
