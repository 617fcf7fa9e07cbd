/*
 * Dialog listing a conversation's participants in a RecyclerView, filled by a cursor loader for
 * the conversation id taken from the arguments. On each start a PresenceLoadTask fetches presence
 * for the participants and, on success, restarts the loader so the list is rebuilt. The task is
 * cancelled on stop and before a new one starts, so at most one started by this fragment is
 * pending.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GroupParticipantsFragment extends DialogFragment {

    private static final String TAG = GroupParticipantsFragment.class.getSimpleName();
    /**
     * -1 when the arguments lack the key, and 0 when there are no arguments. ItemLoader and
     * PresenceLoadTask read it.
     */
    long conversationId;
    /**
     * Passed to UiUtils.initOrRestartLoader together with loaderCallbacks.
     */
    private int loadLimit = 400;
    private RecyclerView participantsRecycler;
    private LinearLayoutManager layoutManager;
    PresenceLoadTask presenceTask;
    ParticipantsAdapter adapter;

    public GroupParticipantsFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(LayoutIds2.group_particpants_layout, null);
        participantsRecycler = (RecyclerView) mRootView.findViewById(ViewIds.group_participants_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        participantsRecycler.setLayoutManager(layoutManager);
        adapter = new ParticipantsAdapter(getActivity());
        LyncAppDetails details = LyncAppDetails.getLatest();
        // Status icons are shown only when the latest app details carry a group memberships link.
        if(details!= null && !TextUtils.isEmpty(details.getMyGroupMembershipsHref())){
            adapter.showStatusIcon=true;
        }
        participantsRecycler.setAdapter(adapter);
        getDialog().setTitle(getResources().getString(StringIds3.group_participants_fragment_title));
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle data = getArguments();
        if (data!=null) {
            conversationId = data.getLong("LocalConversationId", -1);
        }else {
            FileLogger.info(TAG, "Conversation ID is null");
        }
        initMembersLoader();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any earlier task is cancelled first, so only the newest one can trigger a reload.
        cancelPresenceTask();
        presenceTask = new PresenceLoadTask(this);
        presenceTask.execute(new Void[0]);
    }

    @Override
    public void onStop() {
        cancelPresenceTask();
        super.onStop();
    }

    final void initMembersLoader() {
        UiUtils.initOrRestartLoader(loadLimit, null, loaderCallbacks, getLoaderManager());
    }

    /**
     * cancel(true) may interrupt the background fetch. The field is cleared even if cancelling
     * throws, and PresenceLoadTask only reloads while presenceTask is non-null.
     */
    public void cancelPresenceTask() {
        try {
            if (presenceTask != null) {
                if (presenceTask.getStatus() != AsyncTask.Status.FINISHED) {
                    presenceTask.cancel(true);
                    FileLogger.info(TAG, "Interrupted existing presence task");
                }
                presenceTask = null;
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Error cancelling task ");
            presenceTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // True when the first and last rows differ in their "hasLeft" value
    private boolean hasParticipantLeft(Cursor cursor) {
        // An empty cursor returns false. Rows are compared only at the ends, so a first row of 0
        // and a last row of 1 mean someone has left. When nobody has left, the cursor is moved
        // back to the first row.
        if (!cursor.moveToFirst()) {
            return false;
        }
        int hasLeftLast;
        int hasLeftFirst;
        hasLeftFirst = cursor.getInt(cursor.getColumnIndex("hasLeft"));
        cursor.moveToLast();
        hasLeftLast = cursor.getInt(cursor.getColumnIndex("hasLeft"));
        boolean hasAnyLeft;
        hasAnyLeft = hasLeftLast != hasLeftFirst;
        if (hasAnyLeft) {
            return hasAnyLeft;
        }
        cursor.moveToFirst();
        return hasAnyLeft;
    }

    private LoaderCallbacks<Cursor> loaderCallbacks = new LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> mLoader;
            mLoader = new ItemLoader(getActivity(), conversationId);
            return mLoader;
        }
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            boolean hasParticipantLeft = hasParticipantLeft(cursor);
            // Two header rows are reserved when the list mixes present and departed participants,
            // and none otherwise.
            if(hasParticipantLeft) {
                adapter.setHeaderCount(2);
            }
            else {
                adapter.setHeaderCount(0);
            }

            if (adapter != null) {
                adapter.swapCursor(cursor);
            }
        }
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor so the adapter holds no reference to it after the loader is reset.
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }
    };
}
