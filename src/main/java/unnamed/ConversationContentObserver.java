/*
 * Forwards content change notifications, delivered on the given handler, to the owning fragment's
 * onConversationChanged.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

class ConversationContentObserver extends ContentObserver {

    final ConversationListFragment owner;

    public ConversationContentObserver(ConversationListFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        owner.onConversationChanged();
    }
}
