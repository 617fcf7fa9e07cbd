package unnamed;

import android.os.AsyncTask;

/**
 * Looks up a name off the main thread. Only the first argument is used, together with the owner's
 * current draftText.
 */
class NameLookupTask extends AsyncTask {
   protected Object doInBackground(Object[] params) {
      return lookupName((String[])params);
   }

   protected void onPostExecute(Object draft) {
      applyResult((String)draft);
   }

   final ConversationFragment owner;

   NameLookupTask(ConversationFragment owner) {
      this.owner = owner;
   }

   protected String lookupName(String ... contactNames) {
      String from = contactNames[0];
      return ChatNetworkHelperFactory.createNetworkHelper().resolveName(from, owner.draftText, 0);
   }

   /**
    * Runs on the main thread. Clearing presenceTask marks the lookup as finished.
    */
   protected void applyResult(String draft) {
      owner.draftText = draft;
      owner.presenceTask = null;
   }
}
