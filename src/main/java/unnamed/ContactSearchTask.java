/*
 * Searches contacts in the background for NewConversationActivity. onPreExecute shows progress on
 * the main thread. doInBackground sends the first query string to the network helper, and
 * onPostExecute checks the status in the returned bundle. On failure the screen shows
 * search-failed text. On success the activity's loader is restarted to reload results, but only if
 * the activity's search task is still set and not cancelled and the search was not aborted.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.zalrenex.maas360.android.securechat.ui.activities.NewConversationActivity;

/**
 * Search task for {@link NewConversationActivity}
 */
public class ContactSearchTask extends AsyncTask<String, Void, Bundle>
{
    final NewConversationActivity activity;

    public ContactSearchTask(final NewConversationActivity newConversationActivity)
    {
        super();
        activity = newConversationActivity;
    }

    @Override
    protected Bundle doInBackground(final String... allContactIds)
    {
        return searchContacts(allContactIds);
    }

    /**
     * Search contacts for the first given value.
     */
    protected Bundle searchContacts(final String... allContactIds)
    {
        // Needs at least one argument. Only the first is searched and any others are ignored.
        return ChatNetworkHelperFactory.createNetworkHelper().searchContacts(allContactIds[0]);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        activity.showProgress();
    }

    @Override
    protected void onPostExecute(final Bundle result)
    {
        showSearchResult(result);
    }

    /**
     * Display the result in the UI.
     */
    protected void showSearchResult(final Bundle data)
    {
        // The constant is compared against the status, so a missing status counts as failure.
        if (!"EVENT_SUCCESSFUL".equals(data.get("EVENT_STATUS")))
        {
            NewConversationActivity.getStatusText(activity).setText(StringIds3.search_failed);
            NewConversationActivity.getStatusText(activity).setVisibility(View.VISIBLE);
            activity.hideProgress();
        }
        else if (NewConversationActivity.getSearchTask(activity) != null
                && !NewConversationActivity.getSearchTask(activity).isCancelled())
        {
            activity.hideProgress();
            if (!NewConversationActivity.isSearchAborted(activity))
            {
                // The loader id and callbacks come from the activity, so its own loader code
                // re-queries and shows the results.
                activity.getSupportLoaderManager().restartLoader(NewConversationActivity.getLoaderId(activity),
                        null, NewConversationActivity.getLoaderCallbacks(activity));
            }
        }
    }
}
