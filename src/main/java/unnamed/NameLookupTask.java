/*
 * Calls subscribePresence with the given contact id and the owner's draftText in the background,
 * then on the main thread stores the returned string in draftText and clears the owner's
 * presenceTask field.
 */
package unnamed;

import android.os.AsyncTask;

class NameLookupTask extends AsyncTask<String, Void, String> {
   protected String doInBackground(String... params) {
      return lookupName(params);
   }

   protected void onPostExecute(String draft) {
      applyResult(draft);
   }

   final ChatSettings owner;

   NameLookupTask(ChatSettings owner) {
      this.owner = owner;
   }

   protected String lookupName(String ... contactNames) {
      // Only the first argument is used, so execute must be given at least one.
      String from = contactNames[0];
      return ChatNetworkHelperFactory.createNetworkHelper().subscribePresence(from, owner.draftText, 0);
   }

   protected void applyResult(String draft) {
      owner.draftText = draft;
      owner.presenceTask = null;
   }
}
