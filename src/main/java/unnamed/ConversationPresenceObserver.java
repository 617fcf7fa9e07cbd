package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Invoked when a presence change occurs on contact
 */
class ConversationPresenceObserver extends ContentObserver {

    final ChatSettings conversation;
    public ConversationPresenceObserver(final ChatSettings conversation, final Handler handler) {
        super(handler);
        this.conversation = conversation;
    }

    /**
     * Fired for single data item changes ie when the data changes and not just the list.
     * {@inheritDoc}
     */
    @Override
    public void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        // Redraws the presence icon for the conversation's partner contact.
        conversation.updatePresenceIcon();
    }
}
