/*
 * Background work for GroupParticipantsFragment: collects each participant's cleaned chat user id
 * for the owner's conversation and asks the network helper for their presence. If the returned
 * bundle reports EVENT_SUCCESSFUL, the owner's member loader is restarted. The reload is skipped
 * once the owner has cleared its presenceTask, for example after cancelling it on stop.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class PresenceLoadTask extends AsyncTask {
   protected Object doInBackground(Object[] cursor) {
      return loadMembers((Void[])cursor);
   }

   protected void onPostExecute(Object result) {
      onMembersLoaded((Bundle)result);
   }

   final GroupParticipantsFragment owner;

   PresenceLoadTask(GroupParticipantsFragment owner) {
      this.owner = owner;
   }

   protected Bundle loadMembers(Void[] ignore) {
      List<ConversationParticipant> participants = ConversationParticipant.getParticipants(owner.conversationId);
      List<String> chatIds = new ArrayList<>();
      int index = 0;
      for (ConversationParticipant p : participants) {
         // Ids keep the participants' order because index grows by one per add.
         chatIds.add(index++, UiUtils.cleanText(p.getContactChatUserId()));
      }

      return ChatNetworkHelperFactory.createNetworkHelper().fetchContactsPresence(chatIds);
   }

   protected void onMembersLoaded(Bundle presenceData) {
      if ("EVENT_SUCCESSFUL".equals(presenceData.get("EVENT_STATUS")) && owner.presenceTask != null) {
         owner.initMembersLoader();
      }
   }
}
