package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

/**
 * Invoked when a data change occurs on the LocalConversation list.
 */
class ConversationStateObserver extends ContentObserver {
    final ChatSettings conversation;

    public ConversationStateObserver(final ChatSettings conversation, final Handler handler) {
        super(handler);
        this.conversation = conversation;
    }

    /**
     * Fired for single data item changes ie when the data changes and not just the list.
     *
     * @param selfChange Whether it is fired by itself
     */
    @Override
    public void onChange(final boolean selfChange) {
        // Called for the onscreen LocalConversation when the associated user status changes.
        super.onChange(selfChange);
        if (conversation.activity != null) {

            conversation.activity.getChatScreen();
            // Uses the id stored in ChatStateTracker, which onStart sets to this fragment's
            // conversation.
            conversation.loadConversation(ChatNavigationController.getSelectedConversationId());
            if (conversation.isGroupInactive()) {
                conversation.setInputEnabled(false);
            } else {
                // Undoes setInputEnabled(false) once the group is active again. The send button
                // follows the same blank-text rule as the TextWatcher.
                conversation.sendButton.setVisibility(View.VISIBLE);
                conversation.messageInput.setEnabled(true);
                conversation.messageInput.setHint(conversation.getResources().getString(
                        StringIds3.conversation_view_default_message));
                if(null == conversation.messageInput.getText() ||
                        conversation.messageInput.getText().toString().trim().isEmpty()) {
                    conversation.sendButton.setEnabled(false);
                    conversation.sendButton.setBackgroundResource(R.drawable.ic_send_image_disable);
                }
                else{
                    conversation.sendButton.setEnabled(true);
                    conversation.sendButton.setBackgroundResource(R.drawable.ic_send_image);
                }
            }
        }
    }
}
