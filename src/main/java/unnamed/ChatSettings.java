/*
 * Shows one chat conversation: a paged message list, a text input with a send button, a typing
 * indicator and toolbar and menu state. Messages come from a cursor loader built from
 * conversationId and loadCount. Sending writes a ChatMessage row and scrolls to the newest
 * position. onAttach stores the host activity, onCreateView builds views and restores saved state,
 * onActivityCreated reads the arguments and starts the loader, and onStart loads the conversation,
 * starts background tasks and registers content observers. The observer, task and receiver helper
 * classes hold this fragment and read and write its package-private fields and methods, and the
 * typing list and typing timestamp are static, so every instance shares them.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Most fields are package-private because ConversationToolbarTask, the three content observers and
 * ConversationTypingReceiver read and assign them directly, so renaming or hiding a field also
 * means changing those helpers.
 */
public class ChatSettings extends Fragment {
    /**
     *
     * Represents list of Participants who are typing.
     */
    public static List<String> typingParticipants = new ArrayList<String>();

    /**
     *
     * Represents last typing sent time.
     */
    public static long lastTypingSentTime = 0;

    /**
     * Log tag passed to every FileLogger call in this class.
     */
    private static final String TAG = ChatSettings.class
            .getSimpleName();
    int presenceId;

    /**
     * Local id of the displayed conversation.
     */
    long conversationId = -1;

    /**
     * Id of the conversation message loader.
     */
    private int pageSize = 300;
    /**
     * Background lookup started in onStart for one-to-one conversations with the participant id;
     * cancelPresenceTask stops any earlier one before a new one is created.
     */
    NameLookupTask presenceTask;

    /**
     * Represents presence Observer.
     */
    ConversationPresenceObserver presenceObserver = new ConversationPresenceObserver(
            this,
            new Handler(Looper.getMainLooper()));

    /**
     * Represents conversation state Observer.
     */
    ConversationStateObserver conversationObserver = new ConversationStateObserver(
            this,
            new Handler(Looper.getMainLooper()));

    /**
     * Registered in onStart on the user account presence URI and unregistered in onStop; each
     * change reloads the conversation header through loadConversation.
     */
    ConversationParticipantObserver participantObserver = new ConversationParticipantObserver(
            this, new Handler(Looper.getMainLooper()));

    String draftText;

    /**
     * Only ever set to true, in onStart when the conversation type is "group";
     * onPrepareOptionsMenu uses it to choose between the participants item and the contact items.
     */
    private boolean isGroup = false;

    /**
     * Assigned in onAttach; many methods and helpers check it for null before touching views or
     * the content resolver.
     */
    ChatActivity activity;

    /**
     * Keeps the "sendMessage" argument from being sent twice: it is restored in onCreateView
     * before onActivityCreated reads the arguments, so after recreation the flag is already true
     * and the pending text is not inserted again.
     */
    private boolean messageSent = false;

    /**
     * Cached conversation row, loaded lazily with LocalConversation.findById wherever it is still
     * null; ConversationToolbarTask also assigns it from its background thread.
     */
    LocalConversation conversation;

    /**
     * Presence drawable id chosen by ConversationToolbarTask, with -1 meaning no icon;
     * updateToolbar passes it to the chat screen together with conversationName.
     */
    int presenceIcon = -1;

    String contactId = null;

    String conversationName = null;

    private ConversationToolbarTask toolbarTask;

    /**
     * Contact for the one-to-one participant, refreshed by onPrepareOptionsMenu, loadConversation,
     * updatePresenceIcon, the toolbar task and the typing receiver; showGroupPicker does nothing
     * while it is null.
     */
    Contact2 contact;

    /**
     * Total stored messages for the conversation, recounted by ChatMessage.countForConversation
     * whenever a non-empty cursor arrives.
     */
    public int messageCount;

    private String searchedString;

    /**
     * Created with reverseLayout set to true, so adapter position 0 is drawn at the bottom of the
     * list.
     */
    LinearLayoutManager layoutManager;

    private TextView typingIndicator;

    private View rootView;

    ChatAdapter messageAdapter;
    Button sendButton;
    private RecyclerView messageList;

    EditText messageInput;

    /**
     * Number of messages the loader fetches: 50 on a fresh start, restored from "LOAD_COUNT" after
     * recreation, and raised by 50 each time loadMoreMessages runs, for example 50, then 100, then
     * 150.
     */
    int loadCount;

    /**
     * BroadcastReceiver for typing and contact request modify.
     */
    private BroadcastReceiver typingReceiver = null;
    /**
     * Maps the string index of each row in the group picker ("0", "1", ...) to that group's id;
     * showGroupPicker clears and rebuilds it before every dialog.
     */
    HashMap<String, String> groupIdsByIndex = new HashMap<String, String>();

    /**
     * Indicates whether the account exposes group memberships, enabling group management.
     */
    private boolean hasLocalUser = false;

    /**
     *
     * Represents LoaderCallbacks.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(final int loaderId, final Bundle bundle) {
            // The loader is built from the current conversationId and loadCount, so restarting it
            // after loadCount grows fetches the larger window.
            return new ConversationLoader(activity, conversationId, loadCount);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
            // Swaps the new cursor in. A cursor with rows hides the empty message and recounts
            // messages. A null or empty cursor shows the empty message. Nothing happens before the
            // adapter exists.
            if (messageAdapter != null) {
                messageAdapter.swapCursor(cursor);
                if (cursor != null && cursor.getCount() > 0) {
                    messageCount = ChatMessage.countForConversation(conversationId);
                    hideEmptyState();
                } else {
                    showEmptyState();
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // Releases the old cursor from the adapter so it no longer reads from a cursor the
            // loader is discarding.
            if (messageAdapter != null) {
                messageAdapter.swapCursor(null);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.conversation_view_fragment_layout, null);
        messageList = (RecyclerView) rootView.findViewById(R.id.conversation_recycler_view);

        messageList.setScrollContainer(true);
        // Vertical layout with reverseLayout true, which puts position 0 at the bottom;
        // sendTextMessage relies on this when it scrolls to 0 after a send.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true);
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new ChatAdapter(activity, this);
        Resources resources = getContext().getResources();
        // Spacing decoration gets the adapter plus bottom, left, right and top offsets read from
        // dimension resources, in that argument order.
        messageList.addItemDecoration(new SpacingDecoration(Objects.requireNonNull(messageAdapter), resources
                .getDimensionPixelOffset(R.dimen.conversation_view_item_bottom_spacing), resources
                .getDimensionPixelOffset(R.dimen.conversation_view_item_left_spacing), resources
                .getDimensionPixelOffset(R.dimen.conversation_view_item_right_spacing), resources
                .getDimensionPixelOffset(R.dimen.conversation_view_item_top_spacing)));
        messageList.setAdapter(messageAdapter);
        messageList.addOnScrollListener(new LoadMoreScrollListener(this));
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the list asks the adapter to refresh its current item; returning
                // false leaves the event unconsumed so scrolling still works.
                messageAdapter.refreshCurrentItem();
                return false;
            }
        });

        typingIndicator = (TextView) rootView.findViewById(R.id.participant_typing_message);
        sendButton = (Button) rootView.findViewById(R.id.send_text_button);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Based on the text in edit text, let us disable or enable the send button
                sendMessage();
            }
        });
        // The button starts disabled with the disabled drawable; the TextWatcher below enables it
        // only once the input holds non-blank text.
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(R.drawable.ic_send_image_disable);
        messageInput = (EditText) rootView.findViewById(R.id.message_editText);
        messageInput.setHint(getResources().getString(
                StringIds3.conversation_view_default_message));
        messageInput.requestFocus();
        // On recreation, "typedtextmessage" text wins over "sendMessage" text when both are
        // present; the conversation id, the sent flag and the search string are restored too, with
        // the search string defaulting to an empty string.
        if (savedInstanceState != null) {
            loadCount = savedInstanceState.getInt("LOAD_COUNT");
            String text = savedInstanceState.getString("typedtextmessage");
            if(null != text){
                messageInput.setText(text);
            }
            else{
            messageInput.setText(savedInstanceState.getString("sendMessage"));
            }
            conversationId = savedInstanceState.getLong("LocalConversationId");
            messageSent = savedInstanceState.getBoolean("messageSent");
            searchedString = savedInstanceState.getString("SEARCHED_STRING", "");
        } else {
            // Fresh start with nothing saved: the first load fetches 50 messages.
            loadCount = 50;
        }
        // Adding content watcher to set the send button persistent to edit text.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // In an inactive group every keystroke disables the input again and returns before
                // the send-button and typing logic run.
                if(isGroupInactive()){
                    setInputEnabled(false);
                    return;
                }
                sendButton.setVisibility(View.VISIBLE);

                //User has not input any text, disable the send button and also show the same on edit text
                if(null == messageInput.getText() ||
                        messageInput.getText().toString().trim().isEmpty()) {
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(R.drawable.ic_send_image_disable);
                }
                else{
                    //User has entered input text enable the send button
                    sendButton.setEnabled(true);
                    sendButton.setBackgroundResource(R.drawable.ic_send_image);
                    // Sends a start-typing event at most once per 5000 ms of elapsed realtime, and
                    // the timestamp is static, so all instances share the throttle. Example:
                    // keystrokes at 100000, 103000 and 106000 ms send at 100000 (gap from 0), skip
                    // 103000 (gap 3000) and send at 106000 (gap 6000).
                    if ((SystemClock.elapsedRealtime() - lastTypingSentTime) > 5000L) {
                        lastTypingSentTime = SystemClock.elapsedRealtime();
                        Bundle data = new Bundle();
                        // The network service is given the server-side conversation id, looked up
                        // from the local id.
                        data.putString("SERVER_CONVERSATION_ID", LocalConversation
                                .getServerConvIdById(conversationId));
                        BroadcastSender
                                .startService(
                                        "EVENT_SET_START_TYPING",
                                        data,
                                        NetworkHelperService.class);

                    }
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i,
                                          final int i1, final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {


            }
        });

        // Remove fullscreen mode and do not extract view of edittext.
        messageInput.setImeOptions(messageInput.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // When the input starts out blank the soft keyboard is kept hidden, even though
        // requestFocus was called above.
        if(null != messageInput.getText() && messageInput.getText().toString().trim().isEmpty()) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Group management is available only when the account has a group memberships link
        LyncAppDetails lyncDetails = LyncAppDetails.getLatest();
        // Group management is turned on only when the latest app details exist and carry a
        // non-empty group memberships link.
        if (lyncDetails != null && !TextUtils.isEmpty(lyncDetails.getMyGroupMembershipsHref())) {
            hasLocalUser = true;
        }
        // Without this, the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Saves necessary parameters for configuration changes.
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the load window, conversation id, search string, current input text and sent flag
        // so onCreateView can restore them.
        super.onSaveInstanceState(outState);
        // Save loadCount for scrolling up
        outState.putInt("LOAD_COUNT", loadCount);

        outState.putLong("LocalConversationId", conversationId);
        outState.putString("SEARCHED_STRING", searchedString);
        if (messageInput != null && null != messageInput.getText()) {

            outState.putString("sendMessage", messageInput.getText().toString());
        }
        outState.putBoolean("messageSent", messageSent);
        // The typed text is also handed to the host activity, so it survives outside this
        // fragment's saved state as well.
        if (activity != null && messageInput != null && null != messageInput.getText()) {
            activity.setTypedTextMessage(messageInput.getText().toString());
        }
    }

    /**
     * Prepares Menu and inflate the menu by implementing onCreateOptionsMenu,
     * so that the menu items are populated.
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.conv_view_menu_items, menu);
        // The initial manage-groups visibility follows hasLocalUser; onPrepareOptionsMenu later
        // refines both contact items per conversation.
        if (hasLocalUser) {
            if (menu.findItem(R.id.action_manageGroups) != null) {
                menu.findItem(R.id.action_manageGroups).setVisible(true);
            }
        } else {
            if (menu.findItem(R.id.action_manageGroups) != null) {
                menu.findItem(R.id.action_manageGroups).setVisible(false);
            }
        }
    }

    /**
     * Respond to selection of menu items.
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int menuId = item.getItemId();

        // Only the participants dialog is guarded; an exception there is logged and the later
        // branches still run.
        try {
            if (menuId == R.id.action_showParticipants) {

                GroupParticipantsFragment dialog = new GroupParticipantsFragment();
                Bundle participantsBundle = new Bundle();
                participantsBundle.putLong("LocalConversationId", conversationId);
                dialog.setArguments(participantsBundle);
                dialog.show(getFragmentManager(), "GroupParticipantsDialog");

            }
        } catch (Exception caught) {
            FileLogger.error(TAG, caught, "Exception while showing participants dialog");
        }
        // Add-contact and manage-groups both open the same group picker, and the menu is then
        // invalidated so onPrepareOptionsMenu recomputes visibility.
        if (menuId == R.id.action_addContact) {
            showGroupPicker();
            activity.invalidateOptionsMenu();
        } else if (menuId == R.id.action_manageGroups) {
            showGroupPicker();
            activity.invalidateOptionsMenu();
        }
        // Returns true for every item id, so every selection counts as handled here.
        return true;
    }

    /**
     * Shows dialog to manage groups
     */
    private void showGroupPicker() {
        // Only works once contact has been loaded by one of the methods that set it; otherwise
        // nothing is shown.
        if (contact != null) {
            String[] groupNamesArray;
            String[] groupIdsArray;
            String[] groupSelectionsArray;
            groupIdsByIndex.clear();

            // All groups are read sorted by "name", and the contact's group ids are matched by the
            // lower-cased chat user id.
            List<Group2> allContactGroups = Group2.queryGroups(null, null, "name");
            List<String> contactGroups = ContactGroup
                    .queryGroupIds("contactChatId=?",
                            new String[] {
                                    ChatPolicyHelper.toLowerCaseSafe(contact.getChatUserId())
                            },
                            null);
            groupNamesArray = new String[allContactGroups.size()];
            groupIdsArray = new String[allContactGroups.size()];
            List<String> contactGroupsSelectedIndices = new ArrayList<String>();
            // Builds parallel arrays indexed from 0. Example: groups A(g1), B(g2), C(g3) with the
            // contact in g3 give names [A,B,C], ids ["0","1","2"], selections ["2"] and the map
            // {"0":g1,"1":g2,"2":g3}.
            int i = 0;
            for (Group2 group : allContactGroups) {
                groupNamesArray[i] = group.getName();
                groupIdsArray[i] = String.valueOf(i);
                groupIdsByIndex.put(groupIdsArray[i],
                        group.getId());
                if (contactGroups.contains(group.getId())) {
                    contactGroupsSelectedIndices.add(String.valueOf(i));
                }
                i++;
            }
            groupSelectionsArray = new String[contactGroupsSelectedIndices.size()];
            contactGroupsSelectedIndices.toArray(groupSelectionsArray);
            // The index-to-id map is given to the dialog class before show, so the dialog can turn
            // selected indices back into group ids.
            GroupsDialogFragment.setGroupNames(groupIdsByIndex);
            GroupsDialogFragment
                    .show(activity,
                            getResources()
                                    .getString(StringIds3.add_groups_dialog_title,
                                            contact.getName()), groupNamesArray, groupIdsArray,
                            groupSelectionsArray, contact);
        }
    }

    /**
     * Called when fragment goes out of focus.
     * The user focuses on other fragment/activity etc.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Empties the shared typing list first, so the following removeTypingParticipant(null)
        // sees size 0 and clears and hides the indicator.
        typingParticipants.removeAll(typingParticipants);
        removeTypingParticipant(null);
        // Resets the active conversation to -1, undoing what onResume set.
        NotificationController.getInstance().setActiveConversationId(-1L);
        // Unregisters the receiver registered in onResume, keeping each register paired with one
        // unregister.
        if ((typingReceiver != null) && (activity != null)) {
            LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(typingReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the toolbar task means AsyncTask will not call onPostExecute, so
        // updateToolbar cannot run after destruction.
        cancelToolbarTask();
        if (activity != null) {
            activity.getChatScreen();
            // The selected conversation id is reset to 0 when the fragment is destroyed.
            ChatNavigationController.setSelectedConversationId(0L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this conversation as active, then clears its chat notification on a background
        // executor rather than the main thread.
        NotificationController.getInstance().setActiveConversationId(conversationId);
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                NotificationController.getInstance().clearChatNotification(conversationId);
            }
        });
        // A fresh receiver is created and registered on every resume and unregistered again in
        // onPause.
        registerTypingReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity != null) {

            // Each start reloads the conversation row, so changes made while stopped are picked
            // up.
            conversation = LocalConversation.findById(conversationId);

            if (null != conversation) {
                // Groups only set the flag; one-to-one chats start a new presence lookup for the
                // participant after cancelling any previous one.
                if (conversation.getType().equals("group")) {
                    isGroup = true;
                } else {
                    // Check online presence
                    cancelPresenceTask();
                    presenceTask = new NameLookupTask(this);
                    presenceTask.execute(conversation.getPartId());
                }
            }

            // In single-pane layout the drawer is locked and the topic is shown with icon -1 until
            // the toolbar task supplies the presence icon.
            if (conversation != null && !UiUtils.isTwoPane(getContext())) {
                ((ChatActivity) activity).getChatScreen().lockDrawer();
                ((ChatActivity) activity).getChatScreen().onStatusChanged(conversation.getTopic(),
                        -1);

            }
            // A previous toolbar task is cancelled before a new one starts, so only the latest can
            // update the toolbar.
            if (toolbarTask != null) {
                cancelToolbarTask();
            }
            toolbarTask = new ConversationToolbarTask(this);
            toolbarTask.execute(conversationId);
            activity.getChatScreen();
            ChatNavigationController.setSelectedConversationId(conversationId);
            if (UiUtils.isTwoPane(activity)) {
                activity.getChatScreen().refreshConversation(conversationId);
            }
            // Conversation and account presence observers are registered here and unregistered in
            // onStop; the contact presence observer is registered by the toolbar task or
            // loadConversation.
            activity.getContentResolver().registerContentObserver(ConversationTable.contentUri, true, conversationObserver);
            activity.getContentResolver()
                    .registerContentObserver(UserAccountTable.getPresenceUri(),
                                             true,
                                             participantObserver);
            // An inactive group has its input disabled and its focus cleared as soon as the
            // fragment starts.
            if (isGroupInactive()) {
                setInputEnabled(false);
                messageInput.clearFocus();
            }
            // Called on every start as well as in onActivityCreated, using the same loader id each
            // time.
            initLoader();
        }

    }

    /**
     * cancels toolbar async task
     */
    public void cancelToolbarTask() {
        // Cancels an unfinished task with interruption and always drops the reference; if
        // cancelling throws, the error is logged and the reference is still cleared.
        try {
            if (toolbarTask != null) {
                if (toolbarTask.getStatus() != AsyncTask.Status.FINISHED) {
                    toolbarTask.cancel(true);
                    FileLogger.info(TAG, "Interrupted existing toolbar set task");
                }
                toolbarTask = null;
            }
        } catch (Exception caught) {
            FileLogger.error(TAG, caught, "Error cancelling task ");
            toolbarTask = null;
        }
    }

    /**
     * Activity is about to create the UI Options menu (probably the Overflow menu).
     * this allows us to hide or show the menu items as required.
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu == null) {
            return;
        }
        // Groups show only the participants item. One-to-one chats hide it and show add-contact
        // when getIsMyContact() is 0, otherwise manage-groups, or neither when hasLocalUser is
        // false. With no contact found, the items keep their earlier visibility.
        if (!isGroup) {
            if (menu.findItem(R.id.action_showParticipants) != null) {
                menu.findItem(R.id.action_showParticipants).setVisible(false);
            }

            if (hasLocalUser) {
                if (conversation == null) {
                    conversation = LocalConversation.findById(conversationId);
                }
                // This lookup also refreshes the contact that showGroupPicker later reads.
                contact = conversation != null
                        ? Contact2.findByChatUserId(conversation.getPartId()) : null;

                if (contact != null) {
                    if (contact.getIsMyContact() == 0) {
                        menu.findItem(R.id.action_addContact).setVisible(true);
                        menu.findItem(R.id.action_manageGroups).setVisible(false);
                    } else {
                        menu.findItem(R.id.action_manageGroups).setVisible(true);
                        menu.findItem(R.id.action_addContact).setVisible(false);
                    }
                }

            } else {
                menu.findItem(R.id.action_addContact).setVisible(false);
                menu.findItem(R.id.action_manageGroups).setVisible(false);
            }

        } else {

            menu.findItem(R.id.action_showParticipants).setVisible(true);
            menu.findItem(R.id.action_addContact).setVisible(false);
            menu.findItem(R.id.action_manageGroups).setVisible(false);
        }

    }

    /**
     * Loading the Conversation info for 1:1 or group conversation.
     *
     * @param activeConversationId Active conversation Id.
     */
    void loadConversation(final long activeConversationId) {
        // Called by the observers. In single pane it shows the topic and the contact's presence
        // icon and registers presenceObserver for that contact. In two pane it shows the account's
        // display name and presence instead.
        if (activity != null) {
            if (!UiUtils.isTwoPane(getContext())) {
                // The argument is used only when no conversation is cached yet; a cached
                // conversation is reused as is.
                if (conversation == null) {
                    conversation = LocalConversation.findById(activeConversationId);
                }
                if (conversation != null) {
                    // Contact name and presence
                    contact = Contact2.findByChatUserId(conversation.getPartId());
                    int presenceIconLocal = -1;
                    if (contact != null) {
                        // Get presence id
                        presenceIconLocal = UiUtils.presenceIcon(
                                contact.getPresence(), true);
                        activity.getContentResolver()
                                .registerContentObserver(
                                        ContactTable.getPresenceUriFor(contact.getChatUserId()),
                                        true,
                                        presenceObserver);
                    }
                    ((ChatActivity) activity).getChatScreen().onStatusChanged(conversation
                            .getTopic(), presenceIconLocal);
                }

            } else {
                String conversationTitle;
                // Two pane layout shows the account details
                AccountDetails account = AccountDetails.loadAccount();
                conversationTitle = account
                        .getDisplayNameOrUsername();
                int presenceIconLocal = UiUtils.presenceIcon(
                        account.getPresence(), true);

                ((ChatActivity) activity).getChatScreen().onStatusChanged(conversationTitle,
                        presenceIconLocal);

            }
            if (!UiUtils.isTwoPane(getContext())) {
                activity.getChatScreen().lockDrawer();
            }
        }
    }

    /**
     * Used for checking whether the current group is active or
     * inactive.
     *
     * @return True, False based on the group status.
     */
    final boolean isGroupInactive() {
        // True only when the conversation exists, its status is 1 and its type is "group"; a
        // missing row counts as active.
        if (conversation == null) {
            conversation = LocalConversation.findById(conversationId);
        }
        return conversation != null && conversation.getConvStatus() == 1
                && conversation.getType()
                .equals("group");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activity != null) {
            // Unregisters all three observers registered during onStart and the toolbar task.
            activity.getContentResolver().unregisterContentObserver(presenceObserver);
            activity.getContentResolver().unregisterContentObserver(conversationObserver);
            activity.getContentResolver().unregisterContentObserver(participantObserver);
        }
    }
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The conversation id defaults to -1 when absent, and sendTextMessage skips inserting
        // while it is -1.
        Bundle args = getArguments();
        if (args != null) {
            searchedString = args.getString("SEARCHED_STRING", "");
            conversationId = args.getLong("LocalConversationId", -1L);

            String sendMessage = args.getString("sendMessage", null);
            // A pending "sendMessage" argument is sent once, and messageSent records that it went
            // out.
            if(sendMessage != null && !messageSent) {
                sendTextMessage(sendMessage);
                messageSent = true;
            }
            String typedText = args.getString("typedtextmessage", null);
            // Pre-filled text is placed with the cursor at its end.
            if(typedText != null) {
                messageInput.setText(typedText);
                messageInput.setSelection(typedText.length());
            }
        } else {
            FileLogger.info(TAG, "Conversation ID is null");
        }

        // A sanitize request goes to the network service every time this runs, even when the id is
        // -1.
        sanitizeLocalConversation(conversationId);

        initLoader();
    }

    /**
     * Init the message loader for this message list.
     */
    private void initLoader() {
        // pageSize is passed as the loader id; loadMoreMessages restarts the loader under the same
        // id.
        UiUtils.initOrRestartLoader(pageSize, null, loaderCallbacks, getLoaderManager());
    }

    /**
     * Check sending message with group state change (active/inactive)
     */
    final void sendMessage() {

        //if user does not entered any text in edit text box, keep the send button disabled
        if(null == messageInput.getText() || messageInput.getText().toString().trim().isEmpty()){
            // Blank or whitespace-only input sends nothing and only resets the button to its
            // disabled look.
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.ic_send_image_disable);
        }
        else{
            //sending the text to edit text field to attach it to chat bubble
            sendTextMessage(messageInput.getText().toString());
            //clearing the edit text field for new message
            messageInput.getText().clear();
            //set default message editor hint
            messageInput.setHint(getResources().getString(
                    StringIds3.conversation_view_default_message));

            //disable the send button, as no text is present in edit text box
            sendButton.setEnabled(false);
            // After a send the input is cleared, so the button goes back to disabled until new
            // text arrives.
            sendButton.setBackgroundResource(R.drawable.ic_send_image_disable);
        }

    }

    /**
     * Send a message.
     *
     * @param messageText a message
     */
    private void sendTextMessage(final String messageText) {
        // Leading and trailing whitespace is trimmed before the message is stored.
        String sendText = messageText.trim();
        if (activity != null && activity instanceof ChatActivity) {
            // While the activity reports a dialog as shown, a user-offline toast appears and
            // nothing is stored.
            if (activity.isDialogShown()) {
                Toast.makeText(activity, StringIds3.user_is_offline, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The row is stored with type "text" and sender "localuser", and the list then
                // scrolls to position 0, the bottom of the reversed layout.
                if (conversationId != -1L) {
                    ChatMessage conversationDeleter = new ChatMessage(
                            conversationId, null, sendText,
                            "text",
                            "localuser");
                    ChatMessage.insert(
                            ChatMessage.toValues(conversationDeleter));
                    messageList.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * Host UI uses this to update the onscreen presence indicator.
     */
    final void updatePresenceIcon() {
        // Expects conversation to be loaded already, since its participant id is read without a
        // null check; the navigation icon changes only when a presence icon other than -1 is
        // found.
        contact = Contact2.findByChatUserId(conversation.getPartId());
        int presence = -1;
        if (contact != null) {
            presence = UiUtils.presenceIcon(
                    contact.getPresence(), true);
        }
        if (presence != -1 && activity != null) {
            activity.setUpNavigation(presence);
        } else {
            FileLogger.info(TAG, "presence id is -1, so cannot set the presence icon ");
        }

    }

    /**
     * Enable or disable the inputs.
     * Only disabling is handled here: the message input and send button are turned off
     * and the inactive conversation hint is shown.
     * @param enabled Enabled or disabled.
     */
    void setInputEnabled(final boolean enabled) {
        // Only the disabling path exists here; passing true does nothing, and
        // ConversationStateObserver.onChange does the re-enabling itself.
        if (!enabled) {
            messageInput.setHint(
                    getResources().getString(StringIds3.inactive_conversation_message));
            messageInput.setEnabled(enabled);
            sendButton.setEnabled(enabled);
            sendButton.setVisibility(View.GONE);
            sendButton.setBackgroundResource(R.drawable.ic_send_image_disable);
        }
    }

    /**
     * No messages are displayed, show empty state.
     */
    final void showEmptyState() {
        // Hides the list and shows the empty-conversation text in its place.
        messageList.setVisibility(View.INVISIBLE);
        TextView noItems = (TextView) rootView.findViewById(R.id.empty_data_message);
        noItems.setVisibility(View.VISIBLE);
        noItems.setText(StringIds3.empty_conversation_text);
    }

    /**
     * Messages are now displayed, hide empty state message.
     */
    final void hideEmptyState() {
        // Reverses showEmptyState: hides the empty text and makes the list visible again.
        TextView noItems = (TextView) rootView.findViewById(R.id.empty_data_message);
        noItems.setVisibility(View.GONE);
        messageList.setVisibility(View.VISIBLE);
    }

    /**
     * Loads messages after the current top of list. ie loads earlier messages.
     *
     */
    public void loadMoreMessages() {
        // Widens the window by 50, for example from 100 to 150, turns off the adapter's load-more
        // row, and restarts the loader so onCreateLoader builds one with the new count.
        loadCount += 50;
        messageAdapter.showLoadMore = false;
        messageAdapter.notifyDataSetChanged();
        getLoaderManager().restartLoader(pageSize, null, loaderCallbacks);
    }

    /**
     * cancels Presence async task.
     */
    private void cancelPresenceTask() {
        // Same pattern as cancelToolbarTask: cancel an unfinished lookup, then always drop the
        // reference, even after an exception.
        try {
            if (presenceTask != null) {
                if (presenceTask.getStatus() != AsyncTask.Status.FINISHED) {
                    presenceTask.cancel(true);
                    FileLogger.info(TAG, "Interrupted existing presence subscription task");
                }
                presenceTask = null;
            }
        } catch (Exception caught) {
            FileLogger.error(TAG, caught, "Error cancelling presence subscription task ");
            presenceTask = null;
        }
    }

    /**
     *
     * @return the current searched string.
     */
    public String getSearchedString() {
        return searchedString;
    }

    /**
     * @return whether the conversation was opened from a search with a searched string.
     */
    public boolean isSearchActive() {
        // A null or empty search string means no search is active.
        return !TextUtils.isEmpty(searchedString);
    }

    /**
     * Register typing receiver.
     *
     */
    private void registerTypingReceiver() {
        // Each call creates a new receiver for the two typing actions and the contact-modified
        // action; it is registered only when the activity is attached.
        typingReceiver = new ConversationTypingReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("START_SHOWING_PARTICIPANT_TYPING_ACTION");
        intentFilter.addAction("STOP_SHOWING_PARTICIPANT_TYPING_ACTION");
        intentFilter.addAction("CONTACT_MODIFIED_ACTION");
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                    typingReceiver, intentFilter);
        }
    }

    /**
     * Sanitizes local conversation.
     *
     * @param conversationId localConversation id to sanitize
     */
    private void sanitizeLocalConversation(long conversationId) {
        // Asks the network service to sanitize the given local conversation id.
        Bundle data = new Bundle();
        data.putLong("LOCAL_CONVERSATION_ID", conversationId);
        BroadcastSender.startService(
                "EVENT_SANITIZE_LOCAL_CONVERSATION",
                data,
                NetworkHelperService.class);
    }

    /**
     * Show typing participant/participants.
     *
     * @param extras extras
     */
    public void addTypingParticipant(Bundle extras) {
        // Duplicate names are ignored. One or two names are joined with commas, and more than two
        // show the first two plus the number of others. Example: [p1,p2,p3,p4] gives "p1,p2" and
        // 2.
        if(!typingParticipants.contains(extras.getString("TYPING_PARTICIPANT_NAME"))) {
            if(extras != null) {
                typingParticipants.add(extras.getString("TYPING_PARTICIPANT_NAME"));
            }
            if (typingIndicator != null) {
                typingIndicator.setVisibility(View.VISIBLE);
                if (typingParticipants.size() == 1) {
                    typingIndicator.setText(getString(
                            StringIds3.one_participant_typing_message, TextUtils.join(",", typingParticipants)));
                } else if (typingParticipants.size() == 2) {
                    typingIndicator.setText(getString(
                            StringIds3.two_participants_typing_message, TextUtils.join(",", typingParticipants)));
                } else if (typingParticipants.size() > 2) {
                    String oneAndTwoTypingParticipants = typingParticipants.get(0) + "," + typingParticipants.get(1);
                    typingIndicator.setText(getString(
                            StringIds3.more_participants_typing_message, oneAndTwoTypingParticipants,
                            typingParticipants.size() - 2));
                }
            }
        }
    }

    /**
     * Remove typing participant/participants.
     *
     * @param extras extras
     */
    public void removeTypingParticipant(Bundle extras) {
        // A null bundle removes nothing and just redraws the indicator; when the list becomes
        // empty the text is cleared and the indicator hidden.
        if(extras != null) {
            typingParticipants.remove(extras.getString("TYPING_PARTICIPANT_NAME"));
        }
        if (typingIndicator != null) {
            if (typingParticipants.size() == 0) {
                typingIndicator.setText("");
                typingIndicator.setVisibility(View.GONE);
            } else if (typingParticipants.size() == 1) {
                typingIndicator.setText(getString(
                        StringIds3.one_participant_typing_message, TextUtils.join(",", typingParticipants)));
            } else if (typingParticipants.size() == 2) {
                typingIndicator.setText(getString(
                        StringIds3.two_participants_typing_message, TextUtils.join(",", typingParticipants)));
            } else if (typingParticipants.size() > 2) {
                String oneAndTwoTypingParticipants = typingParticipants.get(0) + ","
                        + typingParticipants.get(1);
                typingIndicator.setText(getString(
                        StringIds3.more_participants_typing_message, oneAndTwoTypingParticipants,
                        typingParticipants.size() - 2));
            }
        }
    }

    /**
     * Host a reference to the activity this fragment is hosted by.
     *
     * @param activityParam Activity this fragment is part of
     */
    @Override
    public void onAttach(final Context activityParam) {
        super.onAttach(activityParam);
        // The host must be a ChatActivity; the cast fails for any other context.
        activity = (ChatActivity) activityParam;

    }

}
