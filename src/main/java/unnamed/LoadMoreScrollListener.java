/*
 * Decides whether the owning ChatSettings' message list shows its load-more row, reading and
 * updating the owner's layout manager, counters and adapter.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    final ChatSettings owner;

    public LoadMoreScrollListener(ChatSettings owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView conversationRecycler, int dx, int dy) {
        // The first visible position plus the visible child count is one past the last visible
        // row. For example, first 10 with 5 children gives 15, which equals an item count of 15 at
        // the bottom.
        int lastVisiblePosition = owner.layoutManager.findFirstVisibleItemPosition() + owner.layoutManager.getChildCount();
        // On reaching the end of the list, show the load-more row only while more messages remain
        if (lastVisiblePosition == owner.layoutManager.getItemCount()) {
            // presenceId remembers the last end position handled, so repeated scroll events at the
            // same end do not refresh the adapter again.
            if (owner.presenceId != lastVisiblePosition) {
                owner.presenceId = lastVisiblePosition;
                if (owner.loadCount < owner.messageCount) {
                    owner.messageAdapter.showLoadMore = true;
                    owner.messageAdapter.notifyDataSetChanged();
                } else {
                    owner.messageAdapter.showLoadMore = false;
                    owner.messageAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
