/*
 * Lets the user search for a contact, pick one, write a first message and send it as a
 * start-new-conversation request to UIHelperService. Typing two or more characters in the search
 * field starts a ContactSearchTask. A loader on SearchResultsContract.CONTENT_URI then reports the
 * rows, which reach the adapter only while searchMode is set. selectContact writes the picked name
 * into the search field and sets contactSelected, and editing that text afterwards drops the
 * selection. Send is enabled only while the message has non-blank text, and sending also needs a
 * picked contact. The selection, the mode and both texts survive recreation through the
 * instance-state bundle.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.securechat.services.UIHelperService;

import unnamed.ChatActivationGate;
import unnamed.ContactSearchResult;
import unnamed.BroadcastSender;
import unnamed.ColorResourceIds;
import unnamed.ContactSearchAdapter2;
import unnamed.ContactSearchTask;
import unnamed.DrawableIds;
import unnamed.FileLogger;
import unnamed.ListUtils;
import unnamed.LayoutIds2;
import unnamed.NameSortedLoader;
import unnamed.SearchResultsContract;
import unnamed.StringIds3;
import unnamed.UiUtils;
import unnamed.ViewIds;

public class NewConversationActivity extends ChatActivationGate implements View.OnClickListener {
    static final String TAG3 = NewConversationActivity.class.getSimpleName();
    Toolbar toolbar;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    /**
     * Identifies the single results loader used by initLoader and restartLoader; getLoaderId also
     * hands it out.
     */
    private int loaderId = 100;
    private View shadowView;
    private RecyclerView contactList;
    ContactSearchAdapter2 adapter;
    EditText searchEdit;
    private TextView noContactsText;
    ContactSearchTask searchTask;
    String query;
    boolean searchMode;
    Button sendButton;
    EditText messageEdit;
    private String selectedContactId;
    private String selectedContactName;
    /**
     * True from selectContact until the search text is next edited; while true, the no-results
     * message stays hidden and Send can start a conversation.
     */
    boolean contactSelected = false;

    /**
     * Each load runs a NameSortedLoader over the search-results URI; the callbacks here update the
     * list, the empty-state text and the progress overlay.
     */
    private LoaderCallbacks<Cursor> loaderCallbacks = new LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri uri = SearchResultsContract.CONTENT_URI;
            return new NameSortedLoader(getApplicationContext(), uri);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (adapter != null) {
                // Outside search mode the new cursor is not handed to the adapter, so only the
                // empty-state text and the progress overlay change.
                if (searchMode) {
                    adapter.swapCursor(cursor);
                }
                if (cursor.getCount() == 0) {
                    // Uses the same two-character threshold that starts a search. For example,
                    // query "ab" with zero rows shows the message; query "a" or a picked contact
                    // leaves it hidden.
                    if (query != null && query.length() >= 2 && !contactSelected) {
                        noContactsText.setText(StringIds3.no_search_results);
                        noContactsText.setVisibility(View.VISIBLE);
                    }
                } else {
                    noContactsText.setVisibility(View.GONE);
                }
            }
            // Any finished load ends the progress overlay and forgets the task reference without
            // cancelling it, so a later cancelSearchTask does nothing.
            hideProgress();
            searchTask = null;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }
    };

    @Override
    public void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_new_conversation);

        toolbar = (Toolbar) findViewById(ViewIds.maas_common_toolbar);
        toolbar.setTitle(getResources().getString(StringIds3.new_conversation_fragment_title));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        progressBar = (ProgressBar) findViewById(ViewIds.search_progress_bar);
        shadowView = findViewById(ViewIds.shadow_background);
        noContactsText = (TextView) findViewById(ViewIds.no_contacts_text);
        contactList = (RecyclerView) findViewById(ViewIds.contact_list_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        contactList.setLayoutManager(layoutManager);
        adapter = new ContactSearchAdapter2(this, this);
        contactList.setAdapter(adapter);
        searchMode = false;
        searchEdit = (EditText) findViewById(ViewIds.search_edit_text);
        searchEdit.setHint(getResources().getString(StringIds3.contact_search_hint_text));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resets the colour on every edit, which undoes the primary colour that
                // selectContact applies to a picked name.
                searchEdit.setTextColor(getResources().getColor(ColorResourceIds.BLACK));
                // selectContact's own setText of the name fires this watcher, and this check keeps
                // that programmatic change from starting a search.
                if(!(contactSelected && getSelectedContactName().equals(s.toString()))){
                    CharSequence newQuery = s;
                    // Editing a selected contact's name drops the selection and keeps only the newly typed character
                    if (contactSelected) {
                        contactSelected = false;
                        newQuery = "";
                        // With the name "Ann", typing to "Annb" (4 > 3) keeps "b". Deleting to
                        // "An", or replacing a letter at equal length, leaves an empty query.
                        if (getSelectedContactName().length() < s.length()) {
                            newQuery = String.valueOf(s.charAt(s.length() - 1));
                        }
                        else if (getSelectedContactName().length() > s.length()){
                            newQuery = "";
                        }
                        // This setText fires the watcher again with contactSelected already false,
                        // so the new text goes through the search branches below.
                        searchEdit.setText(newQuery);
                        searchEdit.setSelection(newQuery.length());
                    }
                    noContactsText.setVisibility(View.GONE);
                    // Text that ListUtils.isEmpty reports as empty becomes a null query, so the
                    // branches below test only for null and length.
                    query = !ListUtils.isEmpty(newQuery.toString()) ? newQuery.toString() : null;
                    // When the query is cleared, the code cancels any running search, deletes the
                    // stored results, binds the loader again and leaves search mode.
                    if (query == null) {
                        hideProgress();
                        if (searchTask != null) {
                            cancelSearchTask();
                        }
                        ContactSearchResult.deleteAll();
                        initLoader();
                        searchMode = false;
                    } else if (query.length() >= 2) {
                        searchMode = true;
                        if (searchTask != null) {
                            cancelSearchTask();
                        }
                        searchTask = new ContactSearchTask(NewConversationActivity.this);
                        searchTask.execute(new String[]{query});
                    } else if (query.length() < 2) {
                        FileLogger.info(TAG3, "Cancel search task as length is " + query.length());
                        if (searchTask != null) {
                            cancelSearchTask();
                        }
                        ContactSearchResult.deleteAll();
                        initLoader();
                        searchMode = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton = (Button) findViewById(ViewIds.new_message_send_button);
        messageEdit = (EditText) findViewById(ViewIds.new_message_editText);
        sendButton.setOnClickListener(this);
        // Send starts disabled and only the message watcher below enables it.
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(DrawableIds.ic_send_image_disable);

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps Send disabled for a message of only spaces or newlines.
                if (!messageEdit.getText().toString().trim().isEmpty()) {
                    sendButton.setEnabled(true);
                    sendButton.setBackgroundResource(DrawableIds.ic_send_image);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(DrawableIds.ic_send_image_disable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // These keys match those written in onSaveInstanceState. Restoring the message fires its
        // watcher, which sets the Send button state. The selection is restored before the search
        // text, so the search watcher skips a picked contact's name as selectContact does.
        if (savedInstanceState != null) {
            searchMode = savedInstanceState.getBoolean("isSearchMode", false);
            messageEdit.setText(savedInstanceState.getString("sendMessage"));
            contactSelected = savedInstanceState.getBoolean("isContactSelected", false);
            selectedContactName = savedInstanceState.getString("contactSelectedName");
            selectedContactId = savedInstanceState.getString("contactSelectedId");
            searchEdit.setText(savedInstanceState.getString("searchText"));
            // Binds the results loader again through UiUtils.initOrRestartLoader, so results for
            // the restored search can be delivered.
            initLoader();
        }
        // These flags stop the keyboard from switching to its full-screen extract editor, for
        // example in landscape, so the list and the fields stay visible.
        messageEdit.setImeOptions(messageEdit.getImeOptions()
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchEdit.setImeOptions(searchEdit.getImeOptions()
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
        // Returns true for every item, so any other menu item is also reported as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops any unfinished search when the activity leaves the foreground; the next qualifying
        // keystroke starts a fresh one.
        cancelSearchTask();
        super.onPause();
    }

    public void initLoader() {
        UiUtils.initOrRestartLoader(loaderId, null, loaderCallbacks, getSupportLoaderManager());
    }

    /**
     * Unlike initLoader, this always discards the current loader and creates a new one with the
     * same id and callbacks.
     */
    public void restartLoader() {
        getSupportLoaderManager().restartLoader(loaderId, null, loaderCallbacks);
    }

    /**
     * Interrupts the task only if it has not finished. In both cases, a non-null reference is
     * cleared and the overlay hidden. If an exception is thrown, the reference is still cleared,
     * but the overlay may stay shown.
     */
    public void cancelSearchTask() {
        try {
            if (searchTask != null) {
                if (searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                    searchTask.cancel(true);
                    FileLogger.info(TAG3, "Interrupted existing search task");
                }
                searchTask = null;
                hideProgress();
            }
        } catch (Exception ex) {
            FileLogger.error(TAG3, ex, "Error cancelling task ");
            searchTask = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.new_message_send_button) {
            // The blank check is repeated here, so a blank message only puts Send back into its
            // disabled look.
            if (messageEdit.getText().toString().trim().isEmpty()) {
                sendButton.setEnabled(false);
                sendButton.setBackgroundResource(DrawableIds.ic_send_image_disable);
            } else {
                if(!contactSelected){
                    Toast.makeText(this, getResources().getString(StringIds3.select_contact_toast_message), Toast.LENGTH_SHORT).show();
                }
                else {
                    Bundle messageData = new Bundle();
                    messageData.putString("CHAT_USER_ID", selectedContactId);
                    messageData.putString("CHAT_USER_NAME", getSelectedContactName());
                    // The message is sent untrimmed, as typed. The id and name come from the last
                    // selectContact call.
                    messageData.putString("sendMessage", messageEdit.getText().toString());

                    // The new conversation is started by UIHelperService, and this screen closes
                    // right after queueing the request.
                    BroadcastSender.startService("EVENT_START_NEW_CONVERSATION", messageData, UIHelperService.class);
                    finish();
                }
            }
        }
    }

    /**
     * The progress bar and the shadow overlay are always shown and hidden together.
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
        // These keys must match the ones read in continueCreate. The texts are stored only when
        // their Editable is non-null.
        outState.putBoolean("isSearchMode", searchMode);
        outState.putBoolean("isContactSelected",contactSelected);
        outState.putString("contactSelectedName",selectedContactName);
        outState.putString("contactSelectedId",selectedContactId);
        if (messageEdit.getText() != null) {
            outState.putString("sendMessage", messageEdit.getText().toString());
        }
        if (searchEdit.getText() != null) {
            outState.putString("searchText", searchEdit.getText().toString());
        }
    }

    /**
     * The name and id are stored before setText, and contactSelected is set before it, so the
     * search watcher sees a selected name and skips it. The search is cancelled, and search mode
     * left, only when a task is present.
     */
    public void selectContact(String name, String id) {
        selectedContactName = name;
        selectedContactId = id;
        if(searchTask!=null){
            cancelSearchTask();
            searchMode = false;
        }
        contactSelected = true;
        searchEdit.setText(name);
        searchEdit.setTextColor(getResources().getColor(ColorResourceIds.COLOR_PRIMARY));
        messageEdit.requestFocus();
    }

    /**
     * Empties the result list once a contact is picked, so the message field is in view.
     */
    public void onContactSelected() {
        adapter.swapCursor(null);
    }

    /**
     * Returns null until a contact has been picked or restored.
     */
    final String getSelectedContactName() {
        return selectedContactName;
    }

    /**
     * These static accessors give callers holding the activity read access to its private state.
     * isSearchAborted returns true once a contact is picked.
     */
    public static TextView getStatusText(NewConversationActivity activity) {
        return activity.noContactsText;
    }

    public static ContactSearchTask getSearchTask(NewConversationActivity activity) {
        return activity.searchTask;
    }

    public static boolean isSearchAborted(NewConversationActivity activity) {
        return activity.contactSelected;
    }

    public static int getLoaderId(NewConversationActivity activity) {
        return activity.loaderId;
    }

    public static LoaderCallbacks<Cursor> getLoaderCallbacks(NewConversationActivity activity) {
        return activity.loaderCallbacks;
    }
}
