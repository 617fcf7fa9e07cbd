/*
 * Unchecked exception, through ChatBaseException, holding a list of retrofit Headers; the
 * no-argument constructor leaves the list null, so getHeaders then returns null.
 */
package unnamed;

import java.util.List;

import retrofit.client.Header;

/**
 * Exception that carries a list of headers.
 */
public class ChatHeaderException extends ChatBaseException {

	private List<Header> headers; 
	
	public ChatHeaderException () {
		super();
	}
	
	public ChatHeaderException (List<Header> headers) {
		super();
		this.headers = headers;
	}
	
	public List<Header> getHeaders() {
		return headers;
	}
	
	
}
