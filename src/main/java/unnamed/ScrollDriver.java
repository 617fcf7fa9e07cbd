package unnamed;

import android.view.animation.Interpolator;

/**
 * Drives the timing of a scroll animation.
 */
abstract class ScrollDriver {
    /**
     * Starts the animation.
     */
    abstract void start();

    /**
     * Stops any active animation.
     */
    abstract void cancel();

    /**
     * Returns the scroll offset.
     */
    abstract int getScrollOffset();

    /**
     * Scrolls by the given deltas.
     */
    abstract void scrollBy(int dx, int dy);

    /**
     * Sets the interpolator of the animation.
     */
    abstract void setInterpolator(Interpolator interpolator);

    /**
     * Sets the listener of the animation.
     */
    abstract void setListener(AnimationUpdateListener listener);
}
