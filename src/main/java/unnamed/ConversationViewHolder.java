package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;
import com.makeramen.roundedimageview.RoundedImageView;

/**
* View Holder for a conversation item
*/
public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final ConversationListAdapter adapter;
    /**
     * Conversation id for the current holder
     */
    long conversationId = -1;
    /**
     * LinearLayout holding an individual chat item.
     */
    LinearLayout itemLayout;
    /**
     * Chat sender image
     */
    RoundedImageView senderImage;
    /**
     * Chat sender name
     */
    TextView senderNames;
    /**
     * ImageView used for display Presence of a particular User
     */
    ImageView presenceImage;
    /**
     * Chat sender initial and initial background color
     */
    ImageView senderInitialImage;
    /**
     * Last update time.
     */
    TextView lastUpdateTime;
    /**
     * ImageView used for display selected chat.
     */
    ImageView tickMarkImage;
    /**
     * Latest message from the sender
     */
    TextView lastMessage;
    /**
     * Latest UnreadCount
     */
    TextView unreadCount;

    /**
     * Copied from the cursor in bindConversation.
     */
    String latestServerConvId;
    String topic;
    String partId;
    /**
     * -1 when no presence icon is shown, including group rows.
     */
    int presenceResId;

    /**
     * View Holder for a conversation item
     *
     * @param v The view for the item
     */
    public ConversationViewHolder(ConversationListAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        itemLayout = (LinearLayout) v.findViewById(ViewIds.itemlayout);
        senderImage = (RoundedImageView) v.findViewById(ViewIds.senderImage);
        senderInitialImage = (ImageView) v.findViewById(ViewIds.senderInitialImage);
        presenceImage = (ImageView) v.findViewById(ViewIds.presence);
        senderNames = (TextView) v.findViewById(ViewIds.sender_names);
        lastMessage = (TextView) v.findViewById(ViewIds.last_msg);
        lastUpdateTime = (TextView) v.findViewById(ViewIds.last_update_time);
        unreadCount = (TextView) v.findViewById(ViewIds.unread_conv_count);
        tickMarkImage = (ImageView) v.findViewById(ViewIds.tickMarkImage);
        // The row and both avatar views share this listener; onClick tells them apart by view id.
        v.setOnClickListener(this);
        senderImage.setOnClickListener(this);
        senderInitialImage.setOnClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // An avatar tap always toggles selection, starting selection mode first if needed. The
        // context must be a ChatActivity.
        if (v.getId() == ViewIds.senderImage
                || v.getId() ==  ViewIds.senderInitialImage) {
            if (!adapter.inActionMode) {
                adapter.actionMode = ((ChatActivity) v.getContext())
                        .startSupportActionMode(adapter.actionModeCallback);
                adapter.inActionMode = true;
            }
            handleSelection(conversationId);
        } else {
            // In selection mode a row tap toggles instead of opening.
            if (adapter.inActionMode) {
                handleSelection(conversationId);
            } else {
                // Set the active conversation for the notifications controller
                final NotificationController notifController = NotificationController.getInstance();
                // Set before opening so that this conversation counts as active for notifications.
                notifController.setActiveConversationId(conversationId);
                // Open the conversation with the controller
                if (adapter.listener != null) {
                    // Search text is captured before clearSearch() and handed to the opened
                    // conversation.
                    String searchTxt = null;
                    if (adapter.chatOptions != null) {
                        if (adapter.chatOptions.isSearchActive()) {
                            if (adapter.chatOptions.hasSearchText())
                                searchTxt = adapter.chatOptions.getSearchText();
                            adapter.chatOptions.clearSearch();
                        }
                    }
                    adapter.listener.onConversationOpened(conversationId, null, null, searchTxt);
                    // No rebind is triggered here, so the highlight appears on the next bind.
                    adapter.selectedConvId = conversationId;
                    if (UiUtils.isTwoPane(adapter.getContext())) {
                        ((ChatActivity) adapter.getContext()).getChatScreen();
                        ChatNavigationController.setSelectedConversationId(Long.valueOf(conversationId));
                    }
                }
            }
        }
    }

    /**
     * Handles the selection of the conversations
     *
     * @param conversationId
     */
    private void handleSelection(Long conversationId) {
        // Toggle first so that the title shows the new count.
        adapter.toggleSelection(conversationId);
        adapter.updateActionModeTitle();
    }
}
