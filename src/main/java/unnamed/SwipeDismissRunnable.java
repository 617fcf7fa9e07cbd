/*
 * Reposts itself on the view's next animation frame while SwipeDismissBehavior.b(behavior) is
 * non-null and its a(true) returns true. Once that stops, it passes the view to
 * SwipeDismissBehavior.a(behavior).a only if it was built with dismiss true and that object is
 * non-null.
 */
package unnamed;

import android.support.v4.view.ViewCompat;

import android.support.design.widget.SwipeDismissBehavior;
import android.view.View;

public class SwipeDismissRunnable implements Runnable {
    final SwipeDismissBehavior behavior;
    private final boolean dismiss;
    private final View view;

    public SwipeDismissRunnable(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        if (SwipeDismissBehavior.b(behavior) != null && SwipeDismissBehavior.b(behavior).a(true)) {
            ViewCompat.postOnAnimation(view, this);
        } else if (dismiss && SwipeDismissBehavior.a(behavior) != null) {
            SwipeDismissBehavior.a(behavior).a(view);
        }
    }
}
