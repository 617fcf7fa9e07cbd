/*
 * Runs a contact search off the UI thread for the add-contact screen. onPreExecute shows progress,
 * and doInBackground hands the query to the network helper. onPostExecute shows a search-failed
 * message on failure. On success, if the activity's current search task is still live and no
 * contact is selected, it restarts the activity's loader so the list reloads.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.zalrenex.maas360.android.securechat.ui.activities.AddContactActivity;

public class AddContactSearchTask extends AsyncTask<String, Void, Bundle> {

  final AddContactActivity activity;

  public AddContactSearchTask(AddContactActivity activity) {
    this.activity = activity;
  }

  @Override
  protected Bundle doInBackground(String... params) {
      return search(params);
  }

  @Override
  protected void onPostExecute(Bundle result) {
      handleResult(result);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    activity.showProgress();
  }

  protected Bundle search(String... query) {
    ChatDataProvider networkHelper = ChatNetworkHelperFactory
        .createNetworkHelper();
    // Only the first parameter is searched; any further strings are ignored.
    return networkHelper.searchContacts(query[0]);
  }

  protected void handleResult(Bundle result) {
          if (!"EVENT_SUCCESSFUL".equals(result.get("EVENT_STATUS"))) {
              AddContactActivity.getNoContactsText(activity).setText(StringIds.search_failed);
              AddContactActivity.getNoContactsText(activity).setVisibility(View.VISIBLE);
              activity.hideProgress();
          } else if (AddContactActivity.getSearchTask(activity) == null
                  || AddContactActivity.getSearchTask(activity).isCancelled()) {
              // A result for a task the activity has cleared or cancelled is dropped, and progress
              // is left as it is.
              return;
          } else {
              activity.hideProgress();
              if (!AddContactActivity.isContactSelected(activity)) {
                  activity.getSupportLoaderManager().restartLoader(AddContactActivity.getSearchLimit(activity), null, AddContactActivity.getLoaderCallbacks(activity));
              }
          }
      }
}
