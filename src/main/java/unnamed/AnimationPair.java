/*
 * Holds an Animation with an array of view ids in two final fields set by the constructor.
 */
package unnamed;

import android.view.animation.Animation;

class AnimationPair {

    final int[] viewIds;
    final Animation animation;

    AnimationPair(int[] viewIds, Animation animation) {
        this.viewIds = viewIds;
        this.animation = animation;
    }
}
