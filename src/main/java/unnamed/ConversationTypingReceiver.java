package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Receives participant typing and contact modification broadcasts.
 */
class ConversationTypingReceiver extends BroadcastReceiver
{
    final ChatSettings conversation;
    /**
     * Constructor.
     *
     * @param conversation The conversation, so this fragment can be passed on
     */
    ConversationTypingReceiver(final ChatSettings conversation) {
        super();
        this.conversation = conversation;
    }

    /**
     * When an intent filter matches it causes the activity to be notified.
     *
     * @param context Context
     * @param intent Intent data for the action we want to process
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // All three actions carry their payload in the "BUNDLE_DATA" extra, which may be null.
            Bundle data = intent.getBundleExtra("BUNDLE_DATA");
            if ("START_SHOWING_PARTICIPANT_TYPING_ACTION".equals(action)) {
                conversation.addTypingParticipant(data);
            } else if ("STOP_SHOWING_PARTICIPANT_TYPING_ACTION".equals(action)) {
                conversation.removeTypingParticipant(data);
            } else if ("CONTACT_MODIFIED_ACTION".equals(action)) {
                if (data != null) {
                    // Any status other than "EVENT_SUCCESSFUL" shows the failure toast.
                    if (data.getString("EVENT_STATUS").equals(
                            "EVENT_SUCCESSFUL")) {
                        String name = data.getString("contactName");
                        Toast.makeText(
                                conversation.activity,conversation.getString(
                                StringIds3.toast_text_contact_added, name), Toast.LENGTH_SHORT)
                                .show();
                    } else {

                        Toast.makeText(conversation.activity, StringIds3.toast_text_contact_action_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Reloads contact by contactId, which ConversationToolbarTask sets.
                    conversation.contact = Contact2.findByChatUserId(conversation.contactId);
                }
            }
        }
    }
}
