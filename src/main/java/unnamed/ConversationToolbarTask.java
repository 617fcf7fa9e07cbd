package unnamed;

import android.os.AsyncTask;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

/**
 * Performs database work off the UI thread. Passes back information for the toolbar display.
 */
class ConversationToolbarTask extends AsyncTask<Long, Void, Boolean> {
    final ChatSettings conversation;
    /**
     * Constructor.
     *
     * @param conversation param
     */
    ConversationToolbarTask(final ChatSettings conversation) {
        super();
        this.conversation = conversation;
    }

    @Override
    protected Boolean doInBackground(final Long... params) {
        // Runs off the main thread and writes the fragment's fields directly; onPostExecute later
        // reads them on the main thread.
        return loadToolbarData(params);
    }

    @Override
    protected void onPostExecute(final Boolean result) {

        // Not called for a cancelled task, so cancelling leaves the toolbar as it was.
        updateToolbar(result);
    }

    /**
     * Load the conversation details.
     *
     * @param params Local conversation id
     * @return Always false
     */
    protected Boolean loadToolbarData(final Long... params) {
        // Single-pane mode shows the partner contact and two-pane mode shows the account, matching
        // loadConversation.
        if (!UiUtils.isTwoPane(conversation.getContext())) {
            // Get the conversation
            if (conversation.conversation == null) {
                conversation.conversation = LocalConversation
                        .findById(conversation.conversationId);
            }

            if (conversation.conversation != null) {
                conversation.contact = Contact2.findByChatUserId(conversation.conversation
                        .getPartId());

                if (conversation.contact != null) {
                    //get presence icon
                    conversation.presenceIcon = UiUtils.presenceIcon(
                            conversation.contact.getPresence(), true);
                    // Stored so ConversationTypingReceiver can reload the contact later.
                    conversation.contactId = conversation.contact.getChatUserId();

                    // Register for presence changes
                    conversation.activity
                            .getContentResolver()
                            .registerContentObserver(
                                    ContactTable.getPresenceUriFor(conversation.contactId),
                                    true,
                                    conversation.presenceObserver);
                }
                conversation.conversationName = conversation.conversation.getTopic();
            }
        } else {
            // Two pane layout shows the account details
            AccountDetails account = AccountDetails.loadAccount();
            conversation.conversationName = account
                    .getDisplayNameOrUsername();
            conversation.presenceIcon = UiUtils.presenceIcon(
                    account.getPresence(), true);
        }
        // Always false; updateToolbar ignores the value.
        return false;
    }

    /**
     * Set title, toolbar icon, overflow menu.
     *
     * @param loadSuccess Result of the load
     */
    protected void updateToolbar(final Boolean loadSuccess) {
        if (conversation.activity != null) {

            // Set conversation name and presence
            ((ChatActivity)conversation.activity).getChatScreen().onStatusChanged(
                    conversation.conversationName,
                    conversation.presenceIcon);
            // Re-runs onPrepareOptionsMenu so the menu items match the loaded contact.
            conversation.activity.invalidateOptionsMenu();

        }
    }
}
