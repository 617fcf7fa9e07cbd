/*
 * Collects the one-on-one participant ids, cleans each one, and fetches their presence in the
 * background. On success it refreshes the owner's list and clears eventsPending, but only when the
 * owner's list view exists.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class EventSendTask extends AsyncTask<Void, Void, Bundle> {

    final ConversationListFragment owner;

    EventSendTask(ConversationListFragment owner) {
        this.owner = owner;
    }

    protected Bundle sendEvents(Void... params) {
        List<String> participantIds = LocalConversation.getOneOnOnePartIds();

        List<String> cleanedPartIds = new ArrayList<>();
        // ix always equals the list size, so each id is appended and the input order is kept.
        int ix = 0;
        for (String partId : participantIds) {
            cleanedPartIds.add(ix, UiUtils.cleanText(partId));
            ix++;
        }

        return ChatNetworkHelperFactory.createNetworkHelper().fetchContactsPresence(cleanedPartIds);
    }

    protected void onEventsSent(Bundle result) {
        // result must be non-null. Any other status, or a missing key, leaves eventsPending set.
        if ("EVENT_SUCCESSFUL".equals(result.get("EVENT_STATUS"))) {
            if (owner.listView != null) {
                owner.refreshList();
                owner.eventsPending = false;
            }
        }
    }

    protected Bundle doInBackground(Void[] paramVarArgs) {
        return sendEvents(paramVarArgs);
    }

    protected void onPostExecute(Bundle result) {
        onEventsSent(result);
    }
}
