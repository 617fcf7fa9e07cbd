/*
 * Holds the load-more button row of the chat list; ChatAdapter switches the button's visibility,
 * and a click asks the adapter's ChatSettings to load more messages.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

/**
 * Show the Load More button
 */
public class LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final ChatAdapter adapter;
    Button loadMoreButton;

    public LoadMoreViewHolder(ChatAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        loadMoreButton = (Button) v.findViewById(ViewIds.load_more_button);
        loadMoreButton.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        // The switch has only a default branch, so every click reaches loadMoreMessages.
        switch (v.getId()) {
            default:
                adapter.chatSettings.loadMoreMessages();
                break;
        }
    }
}
