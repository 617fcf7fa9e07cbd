/*
 * Shows the user's contact groups as an expandable list. Group headers come from the loader with
 * id -1, and any other loader id selects one group's members. Each finished member load puts that
 * group's children into the adapter and restarts a presence-loading task. A swipe, or data older
 * than five minutes, sends a fetch event to the network helper service. While the activity is
 * started, a local broadcast receiver handles load, contact-change and progress events and reaches
 * private state through the static accessors. Expanded groups and the progress indicator are kept
 * across recreation. Long-pressing a member offers removal or editing of its group memberships.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.services.UIHelperService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BroadcastSender;
import unnamed.ChatActivationGate;
import unnamed.ChatPolicyHelper;
import unnamed.ColorResourceIds;
import unnamed.Contact2;
import unnamed.ContactGroup;
import unnamed.ContactTable;
import unnamed.FileLogger;
import unnamed.GroupContactsHeaderUris;
import unnamed.GroupListAdapter;
import unnamed.GroupsDialogFragment;
import unnamed.Group2;
import unnamed.LayoutIds2;
import unnamed.LoadMyContactsTask;
import unnamed.LyncAppDetails;
import unnamed.LyncChatManager;
import unnamed.MenuIds;
import unnamed.MyGroupsReceiver;
import unnamed.QueryLoader;
import unnamed.StringIds3;
import unnamed.ViewIds;

/**
 * Activity that displays {@link GroupListAdapter }
 * which holds contacts a user has categorised into different user defined groups
 */
public class MyGroupsActivity extends ChatActivationGate
        implements LoaderCallbacks<Cursor> {

    /**
     * Used as the tag on every log line written by this activity.
     */
    private final String logTag = getClass().getSimpleName().toString();

    GroupListAdapter groupsAdapter;
    ExpandableListView groupsListView;
    Context context;
    public ProgressBar progressBar;
    /**
     * Group positions restored from saved state. They are expanded once the headers load and then
     * cleared, so later header reloads do not expand them again.
     */
    ArrayList<Integer> expandedGroupIds;
    Toolbar toolbar;
    // Set to show the progress indicator on the next activity start.
    public static boolean showProgressOnStart = false;
    private TextView noContactsMessage;
    /**
     * Only one presence task is kept; a new child load cancels the current one before replacing
     * it.
     */
    private LoadMyContactsTask presenceTask;
    private List<String> contactIds = new ArrayList<String>();
    private BroadcastReceiver updateReceiver = null;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Cleared whenever an unfinished presence task is replaced; read and written through the
     * static accessors.
     */
    private String selectedContactId;

    /**
     * Maps the dialog's index strings "0", "1", … to group ids; rebuilt each time the
     * manage-groups dialog is opened.
     */
    HashMap<String, String> groupIndexToId = new HashMap<String, String>();

    /**
     * Saved and restored with the instance state so a spinner shown for a pending operation
     * reappears after recreation.
     */
    private boolean progressIndicatorShown = false;

    @Override
    public void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_my_groups);

        toolbar = (Toolbar) findViewById(ViewIds.maas_common_toolbar);
        toolbar.setTitle(getResources().getString(StringIds3.my_contacts));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The application context is used later to read resource strings for the manage-groups
        // dialog title.
        context = getApplicationContext();

        noContactsMessage = (TextView) findViewById(ViewIds.no_contacts_message);
        groupsListView = (ExpandableListView) findViewById(ViewIds.expandableListView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(ViewIds.swipeContainer);
        swipeRefresh.setColorSchemeResources(ColorResourceIds.COLOR_PRIMARY);
        progressBar = (ProgressBar) findViewById(ViewIds.progress_spinner);

        // Header rows bind name and member count to their two views; member rows bind name and
        // presence.
        groupsAdapter = new GroupListAdapter(MyGroupsActivity.this,
                LayoutIds2.my_groups_header_item,
                LayoutIds2.my_groups_contact_item,
                new String[]{"name", "GROUP_CONTACTS_COUNT"},
                new int[]{ViewIds.group_name, ViewIds.contact_count},
                new String[]{"name", "presence"},
                new int[]{ViewIds.contact_name, ViewIds.contact_presence});

        groupsListView.setAdapter(groupsAdapter);

        groupsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pull-to-refresh is enabled only when the list sits at its very top. For example,
                // first visible position 0 with its top at -20 leaves refresh disabled, so an
                // upward scroll is not taken as a refresh.
                boolean enable = false;
                if(groupsListView != null && groupsListView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = groupsListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOftheWindow = groupsListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOftheWindow;
                }
                getSwipeRefresh(MyGroupsActivity.this).setEnabled(enable);
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        groupsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition,int childPosition,
                                        long id) {
                TextView contactNameView = (TextView) v.findViewById(ViewIds.contact_name);
                TextView contactChatIdView = (TextView) v.findViewById(ViewIds.contact_chat_id);
                // Reads the chat id from a view in the member row; an empty id ignores the click
                // but still reports it handled by returning true.
                if (!TextUtils.isEmpty(contactChatIdView.getText())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("CHAT_USER_ID", contactChatIdView.getText().toString());
                    bundle.putString("CHAT_USER_NAME", contactNameView.getText().toString());
                    // The conversation is started by the UI helper service, so this activity
                    // simply finishes once the event is sent.
                    BroadcastSender.startService("EVENT_START_NEW_CONVERSATION", bundle,
                            UIHelperService.class);
                    MyGroupsActivity.this.finish();
                }

                return true;
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always fetches, with no five-minute staleness check.
                BroadcastSender.startService("EVENT_FETCH_MY_GROUPS", null,
                        NetworkHelperService.class);
            }
        });

        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorResourceIds.COLOR_PRIMARY));
        // Mark the contact items on context menu, if there is any update link
        LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
        // Members get a long-press menu only when the latest app details hold a non-empty
        // group-membership link.
        if(lyncAppDetails != null && !TextUtils.isEmpty(lyncAppDetails.getMyGroupMembershipsHref())) {
            registerForContextMenu(groupsListView);
        }

        if(savedInstanceState != null) {
            expandedGroupIds = savedInstanceState.getIntegerArrayList("groupsExpanded");
            // Restore the progress indicator state.
            progressIndicatorShown = savedInstanceState.getBoolean("IS_PROGRESS_INDICATOR_SHOWN");
            // A restored spinner is shown at once, because the operation that set it may still be
            // running.
            if(progressIndicatorShown) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        // Restart the group header loader if an active one exists, else start it.
        Loader<Cursor> contactGroupsLoader = getSupportLoaderManager().getLoader(-1);
        // Header loader: it is created when absent or reset, and otherwise restarted so it
        // re-queries with this new activity as its callbacks.
        if(contactGroupsLoader == null || contactGroupsLoader.isReset()) {
            getSupportLoaderManager().initLoader(-1, null, this);
        } else {
            getSupportLoaderManager().restartLoader(-1, null, this);
        }

        fetchGroupsIfStale();
    }

    /**
     * The static accessors below let the receiver and tasks read and write private state; each
     * setter returns the value it stored.
     */
    public static SwipeRefreshLayout getSwipeRefresh(MyGroupsActivity activity) {
        return activity.swipeRefresh;
    }

    public static LoadMyContactsTask setPresenceTask(MyGroupsActivity activity, LoadMyContactsTask task) {
        activity.presenceTask = task;
        return task;
    }

    public static String setSelectedContactId(MyGroupsActivity activity, String contactId) {
        activity.selectedContactId = contactId;
        return contactId;
    }

    public static boolean setProgressIndicatorShown(MyGroupsActivity activity, boolean shown) {
        activity.progressIndicatorShown = shown;
        return shown;
    }

    public static String getSelectedContactId(MyGroupsActivity activity) {
        return activity.selectedContactId;
    }

    public static List getContactIds(MyGroupsActivity activity) {
        return activity.contactIds;
    }

    // Register the receiver to listen to some updates from async tasks like data load and
    // UI refresh.
    private void registerUpdateReceiver() {
        // A new receiver is created on every onStart and unregistered in onStop, so updates are
        // handled only while the activity is started.
        updateReceiver = new MyGroupsReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("LOAD_GROUPS_CONTACTS_DONE_ACTION");
        filter.addAction("CONTACT_MODIFIED_ACTION");
        filter.addAction("CONTACT_REMOVED_ACTION");
        filter.addAction("SHOW_PROGRESS_ACTION");

        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
    }

    // Fetch the updated contacts and their presence from the server when the activity
    // starts up.
    private void fetchGroupsIfStale() {
        // If the group contact info is older than 5 minutes, then refresh it.
        if ((SystemClock.elapsedRealtime() - LyncChatManager.lastFetchTime) >
                (300000L)) {
            FileLogger.debug(logTag, "Fetching the groups/contacts as its been greater than 5 mins " +
                    "in Groups activity");
            BroadcastSender.startService("EVENT_FETCH_MY_GROUPS", null,
                    NetworkHelperService.class);
        }
    }

    // What to show if there are no contact items to show.
    private void showNoContacts() {
        // INVISIBLE keeps the list's layout space while the empty message is shown.
        groupsListView.setVisibility(View.INVISIBLE);
        noContactsMessage.setVisibility(View.VISIBLE);
        noContactsMessage.setText(getResources().getString(StringIds3.no_contacts_message));
    }

    // What to show if there are contact items to show.
    private void showContacts() {
        groupsListView.setVisibility(View.VISIBLE);
        noContactsMessage.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity; every item, known or not, is reported handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        if(item.getItemId() == ViewIds.action_add_contact) {
            startActivity(new Intent(this, AddContactActivity.class));
        }

        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        QueryLoader loader = null;
        // A non-header id selects one group. Its members' chat ids become bind arguments, with one
        // "?" per id; three ids give "chatUserId IN ( ?,?,? ) ".
        if(id != -1) {
            List<String> chatUserIds = ContactGroup.queryContactChatIds(
                    "groupId=?",
                    new String[]{Group2.fetchGroupId(id)}, null);
            loader = new QueryLoader(this,
                    ContactTable.contentUri, new String[]{
                    "_id",
                    "name",
                    "presence",
                    "chatUserId"
            }, "chatUserId" + " IN ( " +
                    TextUtils.join(",", Collections.nCopies(chatUserIds.size(), "?")) + " ) "
            , chatUserIds.toArray(new String[0]), null);

        } else {

            // Headers come from their own content URI with no projection or filter.
            loader = new QueryLoader(this,
                    GroupContactsHeaderUris.contentUri, null, null, null, null);

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();

        if(loaderId != -1) {
            if (!data.isClosed()) {
                HashMap<Integer, Integer> groupPositions = groupsAdapter.getGroupPositions();
                try {
                    // The adapter maps loader ids to list positions; an id missing from that map
                    // unboxes null and throws, which is caught and logged here.
                    int position = groupPositions.get(loaderId);

                    // add the new group contacts, and update view
                    groupsAdapter.setChildrenCursor(position, data);
                } catch (NullPointerException e) {
                    FileLogger.error(logTag, "Adapter expired, try again on the next query: " + e.getMessage());
                }
            }
            // Every member load cancels any running presence task and starts a fresh one, so
            // presence follows the latest member lists.
            if(presenceTask != null) {
                cancelPresenceTask();
                selectedContactId = null;
            }
            presenceTask = new LoadMyContactsTask(this);
            presenceTask.execute();
        } else {
            // add the new group headers, and update view.
            groupsAdapter.setGroupCursor(data);

            // A null or empty header cursor shows the no-contacts message in place of the list.
            if (data != null && data.getCount() > 0) {
                showContacts();
            } else {
                showNoContacts();
            }

            // expand the previously expanded groups
            if (expandedGroupIds != null) {
                for (Integer groupId : expandedGroupIds) {
                    groupsListView.expandGroup(groupId);
                }

                // Cleared after use so only the first header load after restore expands groups.
                expandedGroupIds.clear();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        int loaderId = loader.getId();
        if(loaderId != -1) {
            try {
                // remove the group contacts
                groupsAdapter.setChildrenCursor(loaderId, null);
            } catch (NullPointerException e) {
                FileLogger.error(logTag, "Adapter expired, try again on the next query: " + e.getMessage());
            }
        } else {
            // remove the group headers
            groupsAdapter.setGroupCursor(null);
        }
    }

    private void cancelPresenceTask() {
        try {
            if (presenceTask != null) {
                // cancel(true) may interrupt a running task; a finished task is just dropped.
                // Either way the field ends up null.
                if (presenceTask.getStatus() != AsyncTask.Status.FINISHED) {
                    presenceTask.cancel(true);
                    FileLogger.debug(logTag, "Interrupted existing presence subscription task");
                }
                presenceTask = null;
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e, "Error cancelling presence subscription task ");
            // The field is still nulled on failure, so the next load can start a new task.
            presenceTask = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any presence work still running for this activity.
        cancelPresenceTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerUpdateReceiver();
        // The static flag is consumed once: it shows the spinner for this start and then resets so
        // later starts do not show it.
        if(showProgressOnStart) {
            progressBar.setVisibility(View.VISIBLE);
            progressIndicatorShown = true;
            showProgressOnStart = false;
        }
    }

    @Override
    protected void onStop() {
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        }
        super.onStop();
        // Reset the flag, since the activity has been stopped.
        progressIndicatorShown = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Only the map values, the list positions, are used; each expanded position is saved for
        // expansion after recreation.
        HashMap<Integer, Integer> groupsPositions = groupsAdapter.getGroupPositions();

        ArrayList<Integer> groupsExpanded = new ArrayList<Integer>();

        Iterator iterator = groupsPositions.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<Integer, Integer> pairs = (Map.Entry)iterator.next();

            if(groupsListView.isGroupExpanded(pairs.getValue())) {
                groupsExpanded.add(pairs.getValue());
            }
        }

        outState.putIntegerArrayList("groupsExpanded", groupsExpanded);
        // Save the progress indicator state.
        outState.putBoolean("IS_PROGRESS_INDICATOR_SHOWN", progressIndicatorShown);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(MenuIds.contacts_menu_items, menu);

        // Show the + icon for adding a new contact only if group membership
        // updates are available.
        MenuItem addContact = menu.findItem(ViewIds.action_add_contact);
        LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
        // The add-contact item is made visible only when the group-membership link exists;
        // otherwise it keeps the visibility set by the menu resource.
        if(lyncAppDetails != null &&
                !TextUtils.isEmpty(lyncAppDetails.getMyGroupMembershipsHref())) {
            addContact.setVisible(true);
        }

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = 
            (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        
        // Determine whether the long-click happened on a group or a child. 
        int type = 
            ExpandableListView.getPackedPositionType(info.packedPosition);
        
        // Long-pressing a group header inflates nothing, so only member rows get remove and manage
        // actions.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
               // Only create a context menu for child items
                getMenuInflater().inflate(MenuIds.contact_actions_context_menu, menu);
        }
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public boolean onContextItemSelected (MenuItem item) {  
        ExpandableListView.ExpandableListContextMenuInfo info = 
            (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

        // Decodes the long-pressed row into group and child indices, which are then used to fetch
        // that member's cursor from the adapter.
        int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        String chatUserId = "";
        if(groupsAdapter != null) {
            Cursor cursor = (Cursor) groupsAdapter.getChild(group, child);
            if(cursor != null) {
                // If the adapter or the cursor is missing, the id stays empty; removal then does
                // nothing.
                chatUserId = cursor.getString(cursor.getColumnIndex("chatUserId"));
            }
        }

        if (item.getItemId() == ViewIds.action_remove) {

            if (!TextUtils.isEmpty(chatUserId)) {
                // send intent for removing the contact
                Bundle bundle = new Bundle();
                bundle.putString("contactId", chatUserId);
                BroadcastSender.startService("EVENT_REMOVE_CONTACT", bundle, NetworkHelperService.class);
                // Show the progress indicator, but remember to reset this flag, when
                // the operation finishes.
                progressBar.setVisibility(View.VISIBLE);
                // The flag is set alongside the spinner so a recreation while removal is pending
                // shows it again.
                progressIndicatorShown = true;
            }

        } else if(item.getItemId() == ViewIds.action_manage_groups) {

            List<Group2> groupsList = null;
            Contact2 contact = null;
            List<String> groupIdsContact = new ArrayList<>();

            // get the contact details
            contact = Contact2.findByChatUserId(chatUserId);

            // An unknown contact opens no dialog and still reports the item as handled.
            if(contact != null) {
                groupIndexToId.clear();
                // get the group names list
                groupsList = Group2.queryGroups(null, null,
                        "name");
                // get groups the contact is member of
                groupIdsContact = ContactGroup.queryGroupIds(
                        "contactChatId=?",
                        new String[]{ChatPolicyHelper.toLowerCaseSafe(contact.getChatUserId())}, null);
            } else {
                // safer to do nothing
                return true;
            }

            String[] groupNames = new String[groupsList.size()];
            String[] groupIndices = new String[groupsList.size()];
            List<String> checkedGroupIndices = new ArrayList<>();

            // Builds parallel name and index arrays. For example, groups Family with id g7 and
            // Work with id g9, with the contact in g9, give indices ["0","1"], checked ["1"] and
            // the map {"0":"g7","1":"g9"}.
            int i = 0;
            for(Group2 group2 :groupsList) {
                String groupId = String.valueOf(i);
                groupNames[i] = group2.getName();
                groupIndices[i] = groupId;
                groupIndexToId.put(groupId, group2.getId());
                //find if the contact is member of current group
                if(groupIdsContact.contains(group2.getId())) {
                    checkedGroupIndices.add(groupId);
                }
                i++;
            }

            // The index-to-id map is handed to the dialog class statically, so the dialog can turn
            // checked indices back into group ids.
            GroupsDialogFragment.setGroupNames(groupIndexToId);

            // The dialog title is the formatted resource string with the contact's name filled in.
            String message = this.context.getResources().getString(StringIds3.add_groups_dialog_title,
                    contact.getName());
            GroupsDialogFragment.show(this, message,
                    groupNames, groupIndices, checkedGroupIndices.toArray(new String[0]), contact);

        }

        return true;
    }
}
