/*
 * A single per-frame callback that carries no value; package-private.
 */
package unnamed;

/**
 * Told by a {@link ScrollDriver} on each animation frame.
 */
interface AnimationUpdateListener {
    void onAnimationUpdate();
}
