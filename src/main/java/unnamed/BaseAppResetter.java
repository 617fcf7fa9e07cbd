/*
 * Sets up subclasses with the application context and, through clearAll, deletes stored chat data
 * in a fixed order: messages, participants, conversations, contacts, search results, account, key
 * store and groups.
 */
package unnamed;

import android.content.Context;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

public abstract class BaseAppResetter implements ConversationStore {

    protected Context context;

    public BaseAppResetter() {
        context = MaaS360SecureChatApplication.getInstance();
    }

    /**
     * No step catches exceptions, so a throw in one delete stops the sequence and leaves the later
     * stores as they were.
     */
    @Override
    public void clearAll() {
        ChatMessage.deleteAll();
        OutgoingMessage.deleteAll();
        ConversationParticipant.deleteAll();
        LocalConversation.deleteAll();
        Contact2.deleteAll();
        ContactSearchResult.deleteAll();
        AccountDetails.deleteAccount();
        ProfileKeyStore.clearAll();
        ContactGroup.deleteAllContactGroups();
        Group2.deleteAllGroups();
    }
}
