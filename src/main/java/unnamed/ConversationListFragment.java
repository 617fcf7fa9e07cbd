/*
 * Drives the conversation list: a CursorLoader with id 1 feeds a RecyclerView adapter, and a
 * content observer on the conversation table reports changes while the fragment is started. The
 * search view stores its text in searchText, which survives recreation through the saved state,
 * picks the loader uri, and restarts the loader on each change. onStart starts the presence
 * subscription task at most once per held task, and starts a presence refresh while eventsPending
 * is set. Menu items open the contacts, presence and settings screens, or mark all messages read
 * off the main thread.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.MyGroupsActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.NewConversationActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the conversations (tag "ConversationListView"). It loads
 * conversationListViewItemData, or its search uri while a search text is set, keeps the presence
 * subscription for the one-on-one participants (AttachmentLoadTask) and refreshes their presence
 * (EventSendTask).
 */
public class ConversationListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ConversationListFragment.class.getSimpleName();

    /**
     * A single loader; restartLoader reuses this id, so its old cursor is replaced rather than
     * kept beside a new one.
     */
    private static final int LOADER_ID = 1;

    /**
     * Presence subscription href, followed in otherPartIds by the ids it covers.
     */
    String currentPartId;
    /**
     * final, so it is updated in place and never replaced.
     */
    final List<String> otherPartIds = new ArrayList<String>();
    /**
     * subscribePresence starts a task only while this is null, so repeated calls do nothing while
     * a task is held.
     */
    AttachmentLoadTask attachmentLoadTask;

    /**
     * Set while a presence refresh is owed; EventSendTask clears it once it succeeded.
     */
    boolean eventsPending = true;
    RecyclerView listView;

    private ConversationListAdapter adapter;
    /**
     * Built on the main looper, so change callbacks arrive on the UI thread.
     */
    private final ConversationContentObserver observer = new ConversationContentObserver(this,
            new Handler(Looper.getMainLooper()));
    private View networkError;
    private View emptyText;
    private SearchView searchView;
    /**
     * Null or empty means no search; hasSearchText treats both alike.
     */
    private String searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.conversation_list_view_fragment_layout, container, false);
        listView = (RecyclerView) root.findViewById(ViewIds.conversation_list_recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The hosting activity must be a ChatActivity, or this cast throws.
        adapter = new ConversationListAdapter(getActivity(),
                ((ChatActivity) getActivity()).getChatScreen(), this);
        // Carries the navigation controller's current selection into the new adapter, so a
        // recreated list keeps its highlighted conversation.
        adapter.setSelectedConvId(ChatNavigationController.getSelectedConversationId());
        listView.setAdapter(adapter);
        networkError = root.findViewById(ViewIds.network_error);
        emptyText = root.findViewById(ViewIds.no_conversation_text);
        root.findViewById(ViewIds.new_conversation_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewConversationActivity.class));
            }
        });
        // Restored before the menu is built, so onCreateOptionsMenu can re-expand the search view
        // with this text.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("SEARCHED_STRING");
        }
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateLoader reads searchText, which onCreateView has already restored by this point.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // null is saved when no search ran and restores as no search.
        outState.putString("SEARCHED_STRING", searchText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // true also reports changes to uris below the table uri; registering here pairs with
        // unregistering in onStop.
        getActivity().getContentResolver().registerContentObserver(ConversationTable.contentUri,
                true, observer);
        // Called on every start, but it only starts a task while attachmentLoadTask is null.
        subscribePresence();
        // Runs a refresh still owed from an earlier start or a connectivity change; since only
        // success clears the flag, a failed refresh is tried again at the next start.
        if (eventsPending) {
            new EventSendTask(this).execute();
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super, so no change callback reaches a stopped fragment.
        getActivity().getContentResolver().unregisterContentObserver(observer);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.conv_list_view_menu_items, menu);
        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            UiUtils.tintSearchCursor(searchView);
            // After recreation the field is re-expanded with the restored text; false fills it
            // without submitting.
            if (!TextUtils.isEmpty(searchText)) {
                searchItem.expandActionView();
                searchView.setQuery(searchText, false);
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submit is handled as a change, so submitting unchanged text does nothing
                    // more.
                    return onQueryTextChange(query);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // TextUtils.equals treats two nulls as equal; for example, typing "a" after
                    // null restarts the loader, while the same text again does not.
                    if (!TextUtils.equals(searchText, newText)) {
                        searchText = newText;
                        refreshList();
                    }
                    // true marks the query as handled here.
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == ViewIds.action_contacts) {
            startActivity(new Intent(getActivity(), MyGroupsActivity.class));
        } else if (id == ViewIds.action_markRead) {
            // Marking messages read runs on the thread pool, keeping database work off the main
            // thread.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ChatMessage.markAllRead();
                }
            });
        } else if (id == ViewIds.action_updatePresence) {
            // PresenceDialog reads the current presence from its arguments.
            final PresenceDialog dialog = new PresenceDialog();
            final Bundle args = new Bundle();
            args.putString("CURRENT_PRESENCE", AccountDetails.loadAccount().getPresence());
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "PresenceDialog");
        } else if (id == ViewIds.action_settings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else {
            // Unknown ids fall through to the default handling, which lets the activity handle
            // them.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // For example, searchText "ann" selects the search uri for "ann", while null or empty
        // selects the full list.
        Uri uri = hasSearchText() ? ConversationListUris.getSearchUri(searchText)
                : ConversationListUris.contentUri;
        // No projection, selection or sort order: the uri alone decides which rows come back and
        // in what order.
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // A null cursor counts as empty, so the hint shows instead of the list failing.
        boolean empty = cursor == null || cursor.getCount() == 0;
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference, since the loader is about to close that cursor.
        adapter.swapCursor(null);
    }

    /**
     * Reloads the list with the current search text.
     */
    void refreshList() {
        // Only while attached; restartLoader discards the old loader and calls onCreateLoader
        // again, which picks up the current searchText.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * A conversation changed: the presence subscription follows the one-on-one participants.
     */
    void onConversationChanged() {
        subscribePresence();
    }

    private void subscribePresence() {
        if (attachmentLoadTask == null) {
            // Kept in the field, so later calls skip starting a second task.
            attachmentLoadTask = new AttachmentLoadTask(this);
            // Given the full list uri, not the search uri, so the subscription covers every
            // conversation whatever the search.
            attachmentLoadTask.execute(ConversationListUris.contentUri);
        }
    }

    /**
     * Called 20 s after the device came online: presence is fetched again.
     */
    void onConnectivityRestored() {
        // Set first, so a refresh skipped while detached still runs at the next onStart.
        eventsPending = true;
        if (isAdded()) {
            new EventSendTask(this).execute();
        }
    }

    /**
     * @param connected the device's network state, as ChatActivityReceiver passes it (false when
     *                  the device went offline); the offline banner shows while it is false.
     */
    public void showConnectivityError(boolean connected) {
        if (networkError != null) {
            // For example, false shows the banner and true hides it; calls before onCreateView are
            // ignored.
            networkError.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    }

    public void selectConversation(Long conversationId) {
        // Ignored before onCreateView has created the adapter.
        if (adapter != null) {
            adapter.setSelectedConvId(conversationId);
        }
    }

    public boolean isInSelectionMode() {
        // false before the adapter exists.
        return adapter != null && adapter.isInActionMode();
    }

    public void clearSelection() {
        // Ends the contextual action bar first, then resets the adapter's mode and selection; the
        // adapter must exist, since it is read without a null check.
        if (adapter.actionMode != null) {
            adapter.actionMode.finish();
        }
        adapter.setInActionMode(false);
        adapter.clearSelection();
    }

    boolean isSearchActive() {
        // Iconified means collapsed, so the search counts as active while the field is expanded,
        // even when it is empty.
        return searchView != null && !searchView.isIconified();
    }

    boolean hasSearchText() {
        return !TextUtils.isEmpty(searchText);
    }

    String getSearchText() {
        return searchText;
    }

    void setSearchEnabled(boolean enabled) {
        if (searchView != null) {
            searchView.setEnabled(enabled);
            // TYPE_NULL keeps the keyboard from entering text while the field is disabled.
            searchView.setInputType(enabled ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
        }
    }

    void clearSearch() {
        // Cleared before the view is reset; null and empty both mean no search to onCreateLoader.
        searchText = null;
        if (searchView != null) {
            searchView.setQuery("", false);
            // Collapses the field back to its icon.
            searchView.setIconified(true);
        }
        // Reloads the list with the full list uri.
        refreshList();
    }
}
