/*
 * Holds one boolean flag, fixed at class load by computeFlag returning false.
 */
package unnamed;

public class FeatureFlags2 {
	public static final boolean FLAG = computeFlag();

	private static final boolean computeFlag() {
		return false;
	}
}
