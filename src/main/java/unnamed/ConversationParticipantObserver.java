package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Invoked when a presence change occurs on the user account.
 */
class ConversationParticipantObserver extends ContentObserver {

    final ChatSettings conversation;
    public ConversationParticipantObserver(final ChatSettings conversation, final Handler handler) {
        super(handler);
        this.conversation = conversation;
    }

    /**
     * Fired for single data item changes ie when the data changes and not just the list.
     * {@inheritDoc}
     */
    @Override
    public void onChange(final boolean selfChange) {
        // Reloads the onscreen LocalConversation when the associated user status changes.
        super.onChange(selfChange);
        // Reloads title and presence for this fragment's own conversationId whenever the
        // user-account presence URI changes.
        conversation.loadConversation(conversation.conversationId);
    }
}
