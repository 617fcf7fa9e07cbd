/*
 * Builds the presence subscription for the user's contacts. In the background it collects the chat
 * user id of each contact stored with isMyContact=1. If there is at least one, it passes them,
 * along with the activity's selected contact id and contact id list, to
 * subscribeConversationsPresence and returns that list. Back on the main thread, the first element
 * becomes the selected contact id and the rest replace the contact id list; an empty result clears
 * both. The activity's presence task reference is always cleared at the end.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalrenex.maas360.android.securechat.ui.activities.MyGroupsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the chat user ids of the user's contacts in the background.
 */
public class LoadMyContactsTask extends AsyncTask<Void, Void, List<String>>
{
    final MyGroupsActivity activity;

    public LoadMyContactsTask(final MyGroupsActivity myGroupsActivity)
    {
        super();
        activity = myGroupsActivity;
    }

    @Override
    protected List<String> doInBackground(final Void... data)
    {
        return loadMyContactIds(data);
    }

    @Override
    protected void onPostExecute(final List<String> result)
    {
        applyContactIds(result);
    }

    /**
     * Load my contact Ids from the database.
     */
    protected List<String> loadMyContactIds(final Void... params)
    {
        final List<String> allContactIds = new ArrayList<String>();
        final List<Contact2> contacts =
                Contact2.queryContacts("isMyContact=?",
                        new String[]
                        {String.valueOf(1)}, null);
        for (final Contact2 contact : contacts)
        {
            allContactIds.add(contact.getChatUserId());
        }

        // With no contacts, no network call is made. The empty list is returned, which makes
        // applyContactIds clear the selection.
        if (allContactIds.size() != 0)
        {
            return ChatNetworkHelperFactory.createNetworkHelper().subscribeConversationsPresence(null,
                    MyGroupsActivity.getSelectedContactId(activity),
                    MyGroupsActivity.getContactIds(activity), allContactIds,
                    0);
        }

        return allContactIds;
    }

    protected void applyContactIds(List<String> imageIds)
    {
        if (imageIds.size() > 0)
        {
            // remove(0) shrinks the list before addAll, so the selected id is not copied into the
            // list. For example, [a, b, c] gives selected a and ids [b, c].
            MyGroupsActivity.setSelectedContactId(activity, imageIds.remove(0));
            MyGroupsActivity.getContactIds(activity).clear();
            MyGroupsActivity.getContactIds(activity).addAll(imageIds);
        }
        else
        {
            MyGroupsActivity.setSelectedContactId(activity, null);
            MyGroupsActivity.getContactIds(activity).clear();
        }

        // Runs on both paths, so the activity's presence task field is null once this task
        // finishes.
        MyGroupsActivity.setPresenceTask(activity, null);
    }
}
