/*
 * Policy outcomes, each tied to a fixed integer code from 1 to 3.
 */
package unnamed;

public enum PolicyAction {
	ACCEPT_ALL(1),
	REJECT_ALL(2),
	PROMPT(3);
	
	private final int code; 
	
	private PolicyAction(int code) {
		this.code = code;
	}
}
