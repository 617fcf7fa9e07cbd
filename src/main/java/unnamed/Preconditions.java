/*
 * Throws IllegalArgumentException with the message's string form when a check fails.
 */
package unnamed;

public final class Preconditions {
	public static void checkArgument(boolean expression, Object errorMessage) {
		if (!expression) {
			throw new IllegalArgumentException(String.valueOf(errorMessage));
		}
	}
}
