/*
 * Runs a presence subscription for a conversation list fragment off the main thread, then writes
 * the returned participant ids back into that fragment. The first id becomes the current one and
 * the rest replace the other-ids list. The fragment's task reference is cleared when the task is
 * done.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.List;

class AttachmentLoadTask extends AsyncTask<Uri, Void, List<String>> {

    final ConversationListFragment owner;

    AttachmentLoadTask(ConversationListFragment owner) {
        this.owner = owner;
    }

    /**
     * Only the first Uri is used, and an empty argument array throws.
     */
    protected List<String> queryAttachments(Uri... params) {
        return ChatNetworkHelperFactory.createNetworkHelper().subscribeConversationsPresence(
                params[0], owner.currentPartId, owner.otherPartIds, null, 0);
    }

    /**
     * For example, [a, b, c] gives current id a and others [b, c], while an empty list clears both
     * fields.
     */
    protected void onAttachmentsLoaded(List<String> partIds) {
        if (partIds.size() > 0) {
            owner.currentPartId = partIds.remove(0);
            owner.otherPartIds.clear();
            owner.otherPartIds.addAll(partIds);
        } else {
            owner.currentPartId = null;
            owner.otherPartIds.clear();
        }

        owner.attachmentLoadTask = null;
    }

    protected List<String> doInBackground(Uri[] paramVarArgs) {
        return queryAttachments(paramVarArgs);
    }

    protected void onPostExecute(List<String> result) {
        onAttachmentsLoaded(result);
    }
}
