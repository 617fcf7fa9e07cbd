/*
 * Hosts the chat screens and hands most screen behaviour to a navigation controller.
 * continueCreate inflates the layout, picks a tablet or phone ChatNavigationController depending
 * on whether the layout is two-pane, and then lets the start intent's action decide the first
 * view. That view is restored saved state, a new conversation requested from UIHelperService, or a
 * stored conversation opened by its local id. Between onStart and onStop a local broadcast
 * receiver listens for presence, connectivity, conversation-loading and certificate-error actions.
 * The static accessors expose the private controller, dialog flag, certificate dialog and
 * connectivity flag to code outside the class.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.services.UIHelperService;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountDetails;
import unnamed.BackgroundExecutor;
import unnamed.BroadcastSender;
import unnamed.ChatActivationGate;
import unnamed.ChatActivityReceiver;
import unnamed.ChatNavigationController;
import unnamed.ChatPolicyHelper;
import unnamed.FileLogger;
import unnamed.LayoutIds2;
import unnamed.PhoneChatController;
import unnamed.SessionSetupTask;
import unnamed.StringIds3;
import unnamed.TabletChatController;
import unnamed.UiUtils;
import unnamed.ViewIds;
import unnamed.XmlIds;

/**
 * Main chat screen. The screens are managed by a
 * {@link ChatNavigationController} chosen for the device layout.
 */
public class ChatActivity extends ChatActivationGate {

    private static final String TAG = ChatActivity.class.getSimpleName();

    // Controls the chat screens shown by this activity
    private ChatNavigationController chatScreen;
    /**
     * Found in continueCreate before loadUserIdentity runs, because that method may set the title
     * on it.
     */
    private Toolbar toolbar;

    // An id value for the conversation that is opening
    private Long localConversationId = 0L;

    // Topic of the conversation
    private String topic = "Chat";

    // Presence icon shown next to the topic
    private int presenceIcon = -1;

    // Text typed in the message field
    private String typedTextMessage;

    // if a dialog is being shown currently.
    private boolean dialogShown = false;

    // Navigation drawer.
    DrawerLayout drawerLayout;

    // Receiver for the broadcasts this activity watches
    private BroadcastReceiver receiver = null;

    public static ChatNavigationController getChatScreenOf(ChatActivity chatActivity) {
        return chatActivity.chatScreen;
    }

    public static void showCertificateDialogFor(ChatActivity chatActivity, X509Certificate certificate) {
        chatActivity.showCertificateDialog(certificate);
    }

    /**
     * Stores the flag and returns the same value, so a caller can set it and use it in one
     * expression.
     */
    public static boolean setDialogShown(ChatActivity chatActivity, boolean shown) {
        chatActivity.dialogShown = shown;
        return shown;
    }

    /**
     * Forwards to the private setScreenFlag, which tells the controller to show or hide its
     * connectivity error.
     */
    public static void callSetScreenFlag(ChatActivity chatActivity, boolean status) {
        chatActivity.setScreenFlag(status);
    }

    public static String getTag() {
        return TAG;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home (up) button is handled here; every other item goes straight to the
        // superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            /**
             * Check that this is not a 2 pane layout and, if the conversation
             * view is shown, go back to the conversation list view
             */
            if (!UiUtils.isTwoPane(ChatActivity.this)) {
                // On a single-pane layout with a conversation open, home acts as back: the
                // selection is cleared, the drawer is unlocked and the method returns before the
                // drawer is opened. In every other case it falls through to open the drawer.
                if (chatScreen.isConversationShown()) {
                    chatScreen.onSelectionCleared();
                    chatScreen.unlockDrawer();
                    return super.onOptionsItemSelected(item);
                }
            }
            drawerLayout.openDrawer(Gravity.START);
            chatScreen.hideKeyboard();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setPresenceIcon(int pi) {
        presenceIcon = pi;
    }

    public void setTopic(String top) {
        topic = top;
    }

    public void setLocalConversationId(Long id) {
        localConversationId = id;
    }

    public void setTypedTextMessage(String msg) {
        typedTextMessage = msg;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putLong unboxes the Long, so localConversationId must not be null when state is saved.
        outState.putLong("LocalConversationId", localConversationId);
        outState.putString("topic", topic);
        outState.putInt("presenceicon", presenceIcon);
        outState.putString("typedtextmessage", typedTextMessage);
    }


    @Override
    public void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);

        // With readAgain false, the defaults from the settings XML are applied only if they have
        // not been applied before, so values the user changed are kept.
        PreferenceManager.setDefaultValues(ChatActivity.this, XmlIds.settings_preferences, false);

        setContentView(LayoutIds2.chat_activity_layout);
        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        // The controller must exist before loadUserIdentity and handleIntent, since both call into
        // it.
        createChatScreen();


        final Intent startIntent = getIntent();
        toolbar = (Toolbar) this.findViewById(ViewIds.maas_common_toolbar);
        loadUserIdentity();
        // Installs the toolbar as the action bar after loadUserIdentity may already have set its
        // title.
        setSupportActionBar(toolbar);
        handleIntent(startIntent, savedInstanceState);
    }

    private void registerReceivers() {
        // A new receiver is built on every onStart and unregistered in onStop, so registrations do
        // not pile up across start and stop cycles.
        receiver = new ChatActivityReceiver(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOAD_LOCAL_CONVERSATION");
        intentFilter.addAction("USER_CAME_ONLINE");
        intentFilter.addAction("USER_WENT_OFFLINE");
        intentFilter.addAction("DEVICE_WENT_OFFLINE");
        intentFilter.addAction("DEVICE_CAME_ONLINE");
        intentFilter.addAction("PROMPT_FOR_CERT_ERROR");
        intentFilter.addAction("SHOW_REJECT_ALL_ERROR");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Runs the session tasks on a background thread.
     */
    private void runSessionSetup() {
        // The policy check runs off the UI thread so it does not block the screen from appearing.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ChatPolicyHelper.checkPolicyChanges();
            }
        });
    }

    private void handleIntent(final Intent startIntent, final Bundle savedInstanceState) {

        // An action matching none of the three branches, or no action at all, leaves the
        // controller without initOnCreate or restoreState.
        final String action = startIntent.getAction();

        if ("OPEN_NORMAL_VIEW_INTENT".equals(action)) {
            // Only the normal view restores saved state; the other two actions always call
            // initOnCreate, even when the activity is recreated.
            if (savedInstanceState != null) {
                chatScreen.restoreState(savedInstanceState);
            } else {
                chatScreen.initOnCreate();
            }
        } else if ("OPEN_CONVERSATION_VIEW_INTENT".equals(action)) {
            final String chatUserId = startIntent.getStringExtra("CHAT_USER_ID");
            final String chatUserName = startIntent.getStringExtra("CHAT_USER_NAME");
            // The user name is optional, but an empty or missing user id only logs a warning; the
            // conversation list is still initialised below.
            if (!TextUtils.isEmpty(chatUserId)) {
                Bundle data = new Bundle();
                data.putString("CHAT_USER_ID", chatUserId);
                if (chatUserName != null) {
                    data.putString("CHAT_USER_NAME", chatUserName);
                }
                BroadcastSender.startService("EVENT_START_NEW_CONVERSATION",
                        data, UIHelperService.class);
            } else {
                FileLogger.warn(TAG,
                        "Chat user id missing from intent, can't start a conversation");
            }
            chatScreen.initOnCreate();
        } else if ("OPEN_CONVERSATION_VIEW_INTENT_WITH_CONVERSATION_ID".equals(action)) {
            // The default of -1 marks a missing extra. For example, an id of 42 runs initOnCreate
            // and then opens conversation 42 with the other arguments null, while -1 only shows
            // the list.
            long localConvId = startIntent.getLongExtra(
                    "LOCAL_CONVERSATION_ID", -1);
            chatScreen.initOnCreate();
            if (localConvId != -1) {
                chatScreen.onConversationOpened(localConvId, null, null, null);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start registers the receivers, checks policy in the background, asks
        // NetworkHelperService to set up the current session and schedules data cleanup with
        // false.
        registerReceivers();
        runSessionSetup();
        BroadcastSender.startService("EVENT_SETUP_CURRENT_SESSION", null, NetworkHelperService.class);
        ChatPolicyHelper.scheduleDataCleanup(false);
    }


    @Override
    protected void onStop() {
        // The null check covers a stop that arrives before any receiver was registered.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onStop();
    }

    /**
     * Choose the appropriate screen flow based on the type of device
     */
    private void createChatScreen() {
        // Uses the same two-pane test as the home button handling, so the controller type and the
        // up-button behaviour agree.
        if (UiUtils.isTwoPane(ChatActivity.this)) {
            chatScreen = new TabletChatController(this);
        } else {
            chatScreen = new PhoneChatController(this);
        }
    }

    /**
     * Gives access to the chatScreen instance in the Activity
     * 
     * @return {@link ChatNavigationController}
     */
    public ChatNavigationController getChatScreen() {
        return chatScreen;
    }

    /**
     * Passes the connectivity status flag on to the chat screen
     */
    private void setScreenFlag(final boolean status) {
        chatScreen.showConnectivityError(status);
    }

    /**
     * This allows us to pick up the current user registration login details
     * onto the display
     * 
     */
    public void loadUserIdentity() {
        final String userName = AccountDetails.getStoredDisplayName();
        final String presence = AccountDetails.getStoredPresence();
        // Both the stored name and presence are needed to show the user's status; if either is
        // missing, the toolbar shows the default title instead.
        if (userName != null && presence != null) {
            chatScreen.onStatusChanged(userName, UiUtils.presenceIcon(presence,true));
        } else {
            toolbar.setTitle(getString(StringIds3.toolbar_title));
        }
    }

    /**
     * Sets the toolbar text
     * 
     * @param text
     */
    public void setTitleText(String text) {
        toolbar.setTitle(text);
    }


    public void setUpNavigation(final int presenceIcon) {
        setSupportActionBar(toolbar);
        // The value -1 means no icon: the home icon area is hidden rather than set.
        if (presenceIcon != -1) {
            getSupportActionBar().setIcon(presenceIcon);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

    }

    public boolean isDialogShown() {
        return dialogShown;
    }

    private void showCertificateDialog(final X509Certificate certificate) {
        // Any dialog already tagged SSL_ERROR_DIALOG is removed in the same transaction that adds
        // the new one, so only one certificate dialog is shown at a time.
        if (certificate != null) {
            Bundle args = new Bundle();
            args.putSerializable("X509CERTIFICATE", certificate);
            SessionSetupTask certOverrideFragment = new SessionSetupTask();
            certOverrideFragment.setArguments(args);
            SessionSetupTask prev = (SessionSetupTask) getSupportFragmentManager()
                    .findFragmentByTag("SSL_ERROR_DIALOG");

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            ft.add(certOverrideFragment, "SSL_ERROR_DIALOG");
            // Committing with state loss allowed lets the dialog be added even after the activity
            // has saved its state. The pending transaction is then run at once so the fragment
            // exists when this method returns.
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            FileLogger.debug(TAG,
                    "Certificate null, not showing dialog");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then gives the controller a chance to handle it, and
        // only falls back to the default back behaviour if both decline.
        if (!chatScreen.closeDrawer()) {
            if (!chatScreen.handleBackPress()) {
                super.onBackPressed();
            }
        }
    }


    @Override
    public List<String> getInitialSelection() {
        // Returns three upper-cased labels in fixed order: select all, delete and read.
        // Upper-casing uses the default locale.
        final String selectAll = getString(android.R.string.selectAll)
                .toUpperCase();
        final String deleteAction = getString(StringIds3.conv_list_view_delete_action).toUpperCase();
        final String readAction = getString(StringIds3.conv_list_view_read_action).toUpperCase();
        List<String> mainSelectionItems = new ArrayList<String>();
        mainSelectionItems.add(selectAll);
        mainSelectionItems.add(deleteAction);
        mainSelectionItems.add(readAction);
        return mainSelectionItems;
    }



}
