/*
 * Rounds to the nearest int: lerp(10, 20, 0.25f) gives 10 + round(2.5) = 13.
 */
package unnamed;

/**
 * Linear interpolation between two values.
 */
final class InterpolationUtils {
    private InterpolationUtils() {
    }

    static int lerp(int startValue, int endValue, float fraction) {
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
