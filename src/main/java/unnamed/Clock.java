/*
 * Overridable wrapper around the system clock. It is passed into BackoffRunner so that time can be
 * substituted.
 */
package unnamed;

public class Clock {
	public static final Clock INSTANCE = new Clock();

	protected Clock() {}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
