package unnamed;

import android.util.StateSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * An animator that plays animations that match view state.
 */
final class ViewStateAnimator {

    /**
     * Stores the animations, ordered by matching precedence.
     */
    private final ArrayList<AnimationPair> stateAnimations = new ArrayList<AnimationPair>();

    /**
     * Weak so the animator does not keep the view alive; getView returns null once it is collected
     * or never set.
     */
    private WeakReference<View> viewRef;

    /**
     * The currently set animation.
     */
    private AnimationPair currentStateAnimation = null;

    /**
     * The currently running animation.
     */
    Animation runningAnimation = null;

    /**
     * One listener is shared by every added animation. It clears runningAnimation only for the
     * animation it tracks, so a late end callback from a replaced animation leaves the newer one
     * in place.
     */
    private AnimationListener animationListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation anim) {
            if (runningAnimation == anim) {
                runningAnimation = null;
            }
        }
    };

    ViewStateAnimator() {
    }

    /**
     * Adds an animation.
     * @param viewIds A list of view states to match. This is similar to the
     *            input to {@link StateSet#stateSetMatches(int[], int[])}.
     * @param animation The animation to run when the animation's associated
     *            view states exist.
     */
    public void addStateAnimation(int[] viewIds, Animation animation) {
        AnimationPair pair = new AnimationPair(viewIds, animation);
        // Replaces any listener already set on this animation.
        animation.setAnimationListener(animationListener);
        stateAnimations.add(pair);
    }
    
    View getView(){
    	if(viewRef == null){
    		return null;
    	}
    	return viewRef.get();
    }

    void setView(View view) {
        View oldView = getView();
        
        // Setting the same view does nothing. Any change clears the old view's animation and all
        // state first, so null detaches.
        if(oldView != view) {
        	if(oldView != null) {
        		clearViewAnimation();
        	}
        	if(view != null) {
        		viewRef = new WeakReference<View>(view);
        	}
        }
    }
    
    private void clearViewAnimation() {
    	View view = getView();
    	for (int i = 0, size = stateAnimations.size(); i < size; i++) {
            AnimationPair pair = stateAnimations.get(i);

            if (view.getAnimation() == pair.animation) {
                view.clearAnimation();
            }
        }
    	viewRef = null;
    	currentStateAnimation = null;
    	runningAnimation = null;
    }

    /**
     * Updates the animator's state and issues any animations necessary.
     */
    void updateState(int[] viewState) {
        AnimationPair match = null;
        // The first matching entry wins, so the order of addStateAnimation calls is the
        // precedence.
        for (int i = 0, size = stateAnimations.size(); i < size; i++) {
            AnimationPair pair = stateAnimations.get(i);

            if (StateSet.stateSetMatches(pair.viewIds, viewState)) {
                match = pair;
                break;
            }
        }

        // Acts only when the matched entry changes. Repeated states that match the same entry
        // restart nothing, and moving to no match just stops the running animation.
        if (match != currentStateAnimation) {
            if (currentStateAnimation != null) {
                stopRunningAnimation();
            }
            currentStateAnimation = match;
            // The view is null if setView has not been given one or it was detached.
            View view = getView();
            if (match != null && view != null) {
                // A match found while the view is not VISIBLE is still recorded as current. It
                // will not start until the match changes.
                if(view.getVisibility() == View.VISIBLE){
                    startStateAnimation(match);
                }
            }
        }
    }

    /**
     * Starts the given state animation.
     */
    private void startStateAnimation(AnimationPair anim) {
        runningAnimation = anim.animation;
        View view = getView();
        if (view == null) {
            return;
        }
        view.startAnimation(runningAnimation);
    }

    /**
     * Stops the currently running animation.
     */
    private void stopRunningAnimation() {
        if (runningAnimation != null) {
            View view = getView();
            // Clears only if the view still runs our animation, so an animation started by other
            // code is left alone.
            if (view != null && view.getAnimation() == runningAnimation) {
                view.clearAnimation();
            }
            runningAnimation = null;
        }
    }

    /**
     * Keeps runningAnimation and currentStateAnimation set, so updateState with the same match
     * will not restart it.
     */
    public void cancelAnimation() {
        if (runningAnimation != null) {
            View view = getView();
            if (view == null) {
                return;
            }
            if (view.getAnimation() == runningAnimation) {
                view.clearAnimation();
            }
        }
    }
}
