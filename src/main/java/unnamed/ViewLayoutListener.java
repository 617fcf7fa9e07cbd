/*
 * Callback given a child View with dx, dy, width and height values.
 */
package unnamed;

import android.view.View;

public interface ViewLayoutListener {
    void onLayout(View child, int dx, int dy, int width, int height);
}
