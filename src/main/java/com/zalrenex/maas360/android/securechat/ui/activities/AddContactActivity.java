/*
 * Contact search screen. Typing goes to AddContactTextWatcher, which starts or cancels an
 * AddContactSearchTask and reloads a loader; AddContactLoaderCallbacks loads stored search results
 * into the RecyclerView adapter and hides the progress spinner. Search mode, the selected contact
 * and the typed text survive recreation through the saved-state bundle, and a restore starts the
 * loader again. Searches are cancelled on pause and when the groups dialog appears, and a local
 * contact-modified receiver is registered only between onStart and onStop.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.AddContactReceiver;
import unnamed.AddContactSearchTask;
import unnamed.ChatActivationGate;
import unnamed.ContactSearchAdapter;
import unnamed.FileLogger;
import unnamed.LayoutIds2;
import unnamed.StringIds;
import unnamed.UiUtils;
import unnamed.ViewIds;

/**
 * Class that displays window where user can search for contacts in the
 * database
 * 
 */
public class AddContactActivity extends ChatActivationGate implements
        View.OnClickListener

{

    /**
     * The package-private fields are read and changed directly by AddContactTextWatcher and
     * AddContactLoaderCallbacks.
     */
    EditText searchEditText;
    /**
     * Null when the field is empty; otherwise the typed text.
     */
    String searchQuery;
    ContactSearchAdapter contactAdapter;
    /**
     * The search in progress; it is cleared when the loader finishes or the search is cancelled.
     */
    AddContactSearchTask searchTask;
    Toolbar toolbar;

    /**
     * Also serves as the loader id, so every load uses id 500.
     */
    private int searchLimit = 500;
    private RecyclerView contactList;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private View shadowView;
    private TextView noContactsText;

    /**
     * True only while a query of two or more characters is active; onLoadFinished swaps the cursor
     * into the adapter only in this mode.
     */
    boolean searchMode;
    /**
     * The watcher clears this on the next edit whose text differs from the selected name.
     */
    boolean contactSelected = false;

    private String selectedName;
    private String selectedId;

    static final String logTag = AddContactActivity.class.getSimpleName();

    /**
     * Registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver contactModifiedReceiver = null;

    /**
     * Created once per activity, so every loader start and restart reuses the same callbacks.
     */
    private LoaderCallbacks<Cursor> loaderCallbacks = new AddContactLoaderCallbacks(
            this);

    @Override
    public void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_add_contact);
        toolbar = (Toolbar) findViewById(ViewIds.maas_common_toolbar);
        toolbar.setTitle(getResources().getString(
                StringIds.add_contact_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        progressBar = (ProgressBar) findViewById(ViewIds.search_progress_bar);
        shadowView = findViewById(ViewIds.shadow_background);
        noContactsText = (TextView) findViewById(ViewIds.no_contacts_text);
        contactList = (RecyclerView) findViewById(ViewIds.contact_list_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        contactList.setLayoutManager(layoutManager);
        contactAdapter = new ContactSearchAdapter(this, this);
        contactList.setAdapter(contactAdapter);
        searchMode = false;
        searchEditText = (EditText) findViewById(ViewIds.search_edit_text);
        searchEditText.setHint(getResources().getString(
                StringIds.contact_search_hint_text));
        searchEditText.addTextChangedListener(new AddContactTextWatcher(this));

        if (savedInstanceState != null) {
            searchMode = savedInstanceState.getBoolean("isSearchMode", false);
            // The watcher is already attached and contactSelected is not yet restored, so
            // restoring the text fires onTextChanged as a fresh edit; a restored query of two or
            // more characters starts a new search.
            searchEditText.setText(savedInstanceState.getString("searchText"));
            contactSelected = savedInstanceState.getBoolean(
                    "isContactSelected", false);
            selectedName = savedInstanceState.getString("contactSelectedName");
            selectedId = savedInstanceState.getString("contactSelectedId");
            // Reattaches the loader with id 500 so results show again after recreation.
            startLoader();
        }
        // These flags keep the keyboard from switching to a full-screen editor, for example in
        // landscape, so the result list stays visible while typing.
        searchEditText.setImeOptions(searchEditText.getImeOptions()
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        // Returns true for every item, so every menu selection counts as handled here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cancelling before pausing keeps a background search from running while the screen is not
        // in front.
        cancelSearch();
        super.onPause();
    }

    

    public void startLoader() {
        // UiUtils chooses whether to init or restart; the loader id is searchLimit, 500.
        UiUtils.initOrRestartLoader(searchLimit, null, loaderCallbacks,
                getSupportLoaderManager());
    }

    public void restartLoader() {
        // Always restarts loader 500, discarding the data it currently holds.
        getSupportLoaderManager().restartLoader(searchLimit, null, loaderCallbacks);
    }

    public void cancelSearch() {
        try {
            if (searchTask != null) {
                // Only an unfinished task is cancelled, with interruption; a finished task is just
                // dropped.
                if (searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                    searchTask.cancel(true);
                    FileLogger
                            .info(logTag, new String[]{"Interrupted existing search task"});
                }
                searchTask = null;
                // The spinner is hidden only when a task existed; with no task this method changes
                // nothing.
                hideProgress();
            }
        } catch (Exception e) {
            FileLogger.error(logTag,e, "Error cancelling task ");
            // On failure the reference is still cleared so the next search can start, but the
            // spinner is left as it was.
            searchTask = null;
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The spinner and the shadow overlay are always shown and hidden together.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSearchMode", searchMode);
        outState.putBoolean("isContactSelected", contactSelected);
        outState.putString("contactSelectedName", selectedName);
        outState.putString("contactSelectedId", selectedId);
        // The saved text is restored in continueCreate, which also restarts the loader.
        if (searchEditText.getText() != null) {
            outState.putString("searchText", searchEditText.getText()
                    .toString());
        }

    }

    /**
     * A search still running stops once the groups dialog is up.
     */
    public void onGroupsDialogShown() {
        cancelSearch();
    }

    final String getSelectedName() {
        return selectedName;
    }

    /**
     * These static accessors give the helper classes access to private state.
     */
    public static boolean isContactSelected(AddContactActivity activity) {
        return activity.contactSelected;
    }

    public static TextView getNoContactsText(AddContactActivity activity) {
        return activity.noContactsText;
    }

    public static AddContactSearchTask getSearchTask(AddContactActivity activity) {
        return activity.searchTask;
    }

    public static int getSearchLimit(AddContactActivity activity) {
        return activity.searchLimit;
    }

    private void registerContactReceiver() {
        // Registered again on each onStart, so contact changes are handled only while the activity
        // is started.
        contactModifiedReceiver = new AddContactReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONTACT_MODIFIED_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                contactModifiedReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerContactReceiver();
    }

    @Override
    protected void onStop() {
        // The null check covers an onStop that runs before any receiver was registered.
        if (contactModifiedReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(contactModifiedReceiver);
        }
        super.onStop();
    }

    public static LoaderCallbacks<Cursor> getLoaderCallbacks(AddContactActivity activity) {
        return activity.loaderCallbacks;
    }
}
