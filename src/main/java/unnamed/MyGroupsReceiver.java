/*
 * Turns broadcasts for MyGroupsActivity into UI feedback. When loading finishes, the swipe-refresh
 * spinner stops. A contact add or remove shows a toast, with the contact name on success or a
 * generic failure message otherwise, then hides the progress bar. SHOW_PROGRESS_ACTION shows or
 * hides the bar and the activity's progress flag. Null intents and unknown actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zalrenex.maas360.android.securechat.ui.activities.MyGroupsActivity;

/**
 * Receiver class for {@link MyGroupsActivity}
 */
public class MyGroupsReceiver extends BroadcastReceiver
{
    /**
     * Screen whose widgets and flags the branches change; set in the constructor.
     */
    final MyGroupsActivity activity;

    public MyGroupsReceiver(final MyGroupsActivity myGroupsActivity)
    {
        super();
        activity = myGroupsActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (null == intent)
        {
            return;
        }

        // BUNDLE_DATA is read once before the action is checked. Each branch that needs it does
        // nothing when it is null.
        final Bundle data = intent.getBundleExtra("BUNDLE_DATA");

        final String action = intent.getAction();
        if ("LOAD_GROUPS_CONTACTS_DONE_ACTION".equals(action))
        {
            // The swipe-refresh view can be null, so it is checked before its spinner is stopped.
            if (null != MyGroupsActivity.getSwipeRefresh(activity))
            {
                MyGroupsActivity.getSwipeRefresh(activity).setRefreshing(false);
            }
        }
        else if ("CONTACT_MODIFIED_ACTION".equals(action))
        {
            if (null != data)
            {
                // Any status other than EVENT_SUCCESSFUL counts as failure and gives the generic
                // failure toast.
                if (data.getString("EVENT_STATUS").equals("EVENT_SUCCESSFUL"))
                {
                    final String contactName = data.getString("contactName");
                    Toast.makeText(activity.getApplication(),
                            activity.getString(StringIds3.toast_text_contact_added, contactName),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(activity.getApplication(),
                            StringIds3.toast_text_contact_action_failed, Toast.LENGTH_SHORT).show();
                }
                // The progress bar is hidden and its flag cleared whether or not the change
                // succeeded.
                activity.progressBar.setVisibility(View.GONE);
                MyGroupsActivity.setProgressIndicatorShown(activity, false);
            }
        }
        else if ("CONTACT_REMOVED_ACTION".equals(action))
        {
            if (null != data)
            {
                // Same handling as for additions, with the removal message on success.
                if (data.getString("EVENT_STATUS").equals("EVENT_SUCCESSFUL"))
                {
                    final String contactName = data.getString("contactName");
                    Toast.makeText(activity.getApplication(),
                            activity.getString(StringIds3.toast_text_contact_removed, contactName),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(activity.getApplication(),
                            StringIds3.toast_text_contact_action_failed, Toast.LENGTH_SHORT).show();
                }
                activity.progressBar.setVisibility(View.GONE);
                MyGroupsActivity.setProgressIndicatorShown(activity, false);
            }
        }

        else if ("SHOW_PROGRESS_ACTION".equals(action))
        {
            if (null != data)
            {
                // getBoolean returns false when SHOW_PROGRESS is missing, so a bundle without the
                // key hides the bar.
                if (data.getBoolean("SHOW_PROGRESS"))
                {
                    activity.progressBar.setVisibility(View.VISIBLE);
                    MyGroupsActivity.setProgressIndicatorShown(activity, true);
                }
                else if (!data.getBoolean("SHOW_PROGRESS"))
                {
                    activity.progressBar.setVisibility(View.GONE);
                    MyGroupsActivity.setProgressIndicatorShown(activity, false);
                }
            }
        }
    }
}
