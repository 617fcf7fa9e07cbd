/*
 * Gives every item in a RecyclerView the same fixed spacing on each side, set once in the
 * constructor; it does not look at the item's position or the adapter's data.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    final ChatAdapter adapter;
    private final int spacingBottom;
    private final int spacingLeft;
    private final int spacingRight;
    private final int spacingTop;

    public SpacingDecoration(final ChatAdapter adapter, final int spacingBottom,
            final int spacingLeft, final int spacingRight, final int spacingTop) {
        this.adapter = adapter;
        this.spacingBottom = spacingBottom;
        this.spacingLeft = spacingLeft;
        this.spacingRight = spacingRight;
        this.spacingTop = spacingTop;
    }

    /*(non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.ItemDecoration#getItemOffsets(android.graphics.Rect, android.view.View, android.support.v7.widget.RecyclerView, android.support.v7.widget.RecyclerView.State)
     */
    @Override
    public void getItemOffsets(final Rect outRect, final View view,
            final RecyclerView parent, final RecyclerView.State state) {
        // These offsets add space around each child, so two neighbouring rows end up spacingBottom
        // plus spacingTop apart.
        outRect.bottom = spacingBottom;
        outRect.left = spacingLeft;
        outRect.right = spacingRight;
        outRect.top = spacingTop;
    }

}
