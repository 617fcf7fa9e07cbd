/*
 * Decides at launch whether the chat app is ready, still initializing, shutting down or inactive.
 * Depending on that it routes straight on, shows a loading view, finishes, or starts activation. A
 * local broadcast receiver registered in onCreate later calls back through the static access
 * methods, to route on, show the error page or show a certificate dialog when initialization ends.
 * Routing opens the login screen when no stored password exists and workplace-account
 * authentication is off. Otherwise it sends a session-setup event and opens the chat screen chosen
 * by the incoming intent action. Both forwarded screens are started for a result, and that result
 * finishes this activity.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;

import java.security.cert.X509Certificate;

import unnamed.AccountDetails;
import unnamed.ActivationTask;
import unnamed.BroadcastSender;
import unnamed.ChatRegistry;
import unnamed.ChatStartupReceiver;
import unnamed.ChatStartupRetryTask;
import unnamed.ChatUiHelperFactory;
import unnamed.FileLogger;
import unnamed.LayoutIds2;
import unnamed.ViewIds;

/**
 * This activity is responsible for launching the correct activity based on the current state
 * of the application. In between it shows a progress view while the app is activated,
 * or an error page if activation fails.
 *
 * <li> If no login details are available: It launches {@link ChatLoginActivity}
 * <li> If app initialized & app started via launcher : It launches {@link ChatActivity}
 * <li> If actions to open chat app : It launches appropriate chat screen based on the intent action
 */
public class ChatStartupActivity extends AppCompatActivity {
    /**
     * Handler object used for posting UI elements changes done through this activity
     */
    private Handler handler;
    private Button retryButton;
    /**
     * Child 0 is the loading view and child 1 the error page; showLoadingView, showErrorPage and
     * the retry button only switch between these two indices.
     */
    ViewFlipper flipper;
    /**
     * Created in registerStatusReceiver during onCreate and unregistered in onDestroy only when
     * non-null.
     */
    private BroadcastReceiver statusReceiver = null;
    private static final String logTag = ChatStartupActivity.class.getSimpleName();

    // Entry points used by the status receiver
    public static void accessShowSslErrorDialog(ChatStartupActivity activity, X509Certificate certificate) {
        // These static bridges let the receiver, which holds only a reference to this activity,
        // reach its private methods.
        activity.showSslErrorDialog(certificate);
    }

    public static void accessRouteToChatOrLogin(ChatStartupActivity activity) {
        activity.routeToChatOrLogin();
    }

    public static void accessShowErrorPage(ChatStartupActivity activity) {
        activity.showErrorPage();
    }

    public static void accessSendSetupSessionEvent() {
        sendSetupSessionEvent();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.chat_startup_activity_layout);
        // Bound to the main looper so that posts made from the receiver or from any other thread
        // change the flipper on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        initViews();
        MaaS360SecureChatApplication maaS360Application = MaaS360SecureChatApplication.getInstance();
        // Registered before the state checks, so a result broadcast by the activation started
        // below arrives after the receiver is in place.
        registerStatusReceiver();
        if (maaS360Application.isChatReady()) {
            FileLogger.info(logTag, "Chat app ready to use, launching");
            routeToChatOrLogin();
        } else {
            if (MaaS360SecureChatApplication.isChatActive()) {
                // App initialization in progress
                showLoadingView();
            } else {
                // Not ready and not active but still running is treated as invalidation in
                // progress, so the activity ends without routing anywhere.
                if (maaS360Application.isRunning()) {
                    FileLogger.info(logTag, "App Invalidation in progress; finishing the activity");
                    // End the activity
                    finish();
                } else {
                    FileLogger.info(logTag, "App not active. Activating");
                    // start activation task & show loading view
                    new ActivationTask().execute();
                    showLoadingView();
                }
            }
        }
    }

    /**
     * Used both on a ready start and from the receiver once initialization is done, so the routing
     * rules are the same on either path.
     */
    private void routeToChatOrLogin()
    {
        AccountDetails accountDetails = AccountDetails.loadAccount();
        // A missing account or an empty password counts as not logged in. For example, an account
        // with a username but an empty password, with workplace authentication off, opens the
        // login screen with that username filled in.
        if (accountDetails == null || TextUtils.isEmpty(accountDetails.getPassword())) {
            if(!MaaS360AppPolicy.getChatPolicy().shouldAuthenticateUsingWorkplaceAccount()) {
                launchLoginActivity(accountDetails);
            } else {
                sendSetupSessionEvent();
                //set event to setup chat if not done already.
                launchChatFromIntent();
            }
        } else {
            //set event to setup chat if not done already.
            sendSetupSessionEvent();
            launchChatFromIntent();
        }
    }

    /**
     * Register for receiver to show the UI based on
     * the callback received for App initialization
     */
    private void registerStatusReceiver() {
        statusReceiver = new ChatStartupReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("APP_INITIALIZATION_DONE");
        filter.addAction("APP_INITIALIZATION_FAILED_ACTION");
        filter.addAction("PROMPT_FOR_CERT_ERROR");
        filter.addAction("SHOW_REJECT_ALL_ERROR");

        // Local broadcasts stay inside this process, and only these four actions reach the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);
    }

    /**
     * Initialize all the UI elements
     */
    private void initViews() {
        flipper = (ViewFlipper)findViewById(ViewIds.flipper);
        retryButton = (Button) flipper.findViewById(ViewIds.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry switches back to the loading child and restarts activation; success or
                // failure again arrives through the status receiver.
                flipper.setDisplayedChild(0);
                new ActivationTask().execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    /**
     * Launch the {@link ChatLoginActivity}
     */
    private void launchLoginActivity(AccountDetails accountDetails) {
        Intent launchIntent = new Intent(this, ChatLoginActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the existing task, so the login screen starts a
        // fresh task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Missing account fields become empty strings, so the login screen always receives all
        // three extras.
        String userName = accountDetails != null ? accountDetails.getUsername() : "";
        String domainName = accountDetails != null ? accountDetails.getDomain() : "";
        String userChatId = accountDetails != null ? accountDetails.getChatUserId() : "";

        launchIntent.putExtra("USERNAME_TO_PREPOPULATE", userName);
        launchIntent.putExtra("DOMAIN_TO_PREPOPULATE", domainName);
        launchIntent.putExtra("INFORMATIONAL_MSG", "");
        launchIntent.putExtra("USER_CHAT_ID_TO_PREPOPULATE", userChatId);

        // Request code 102 marks the login screen in onActivityResult.
        startActivityForResult(launchIntent, 102);
    }

    private void launchChatFromIntent() {
        String action = getIntent().getAction();
        FileLogger.info(logTag, "Starting chat app for action : " + action);
        // Three cases open the normal chat view: the explicit open action, the conversation-list
        // action, or a launcher start when shouldOpenChatOnLaunch is true. A launcher start with
        // that flag false matches neither block, so nothing is started here.
        if ("com.zalrenex.maas360.android.securechat.OPEN_SECURE_CHAT_APP".equals(action) ||
                "START_CONVERSATION_LIST_VIEW_INTENT".equals(action) ||
                (MaaS360SecureChatApplication.getInstance().shouldOpenChatOnLaunch()
                        && Intent.ACTION_MAIN.equals(action))) {
            Intent newIntent = new Intent(this, ChatActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.setAction("OPEN_NORMAL_VIEW_INTENT");
            startActivityForResult(newIntent, 101);
        }

        // A separate if rather than else; an action can only equal one of the strings, so at most
        // one screen starts.
        if ("com.zalrenex.maas360.android.securechat.NEW_CONVERSATION".equals(action)) {
            Intent newIntent = new Intent(this, ChatActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // -1 is the default when the extra is absent, and it selects opening by chat user
            // instead of by local conversation id.
            long conversationId = getIntent().getLongExtra("LOCAL_CONVERSATION_ID", -1);
            if(conversationId != -1) {
                newIntent.setAction("OPEN_CONVERSATION_VIEW_INTENT_WITH_CONVERSATION_ID");
                newIntent.putExtra("LOCAL_CONVERSATION_ID", conversationId);
            } else {
                newIntent.setAction("OPEN_CONVERSATION_VIEW_INTENT");
                String chatUserId = getIntent().getStringExtra("CHAT_USER_ID");
                String chatUserName = getIntent().getStringExtra("CHAT_USER_NAME");

                ChatRegistry chatRegistry = ChatUiHelperFactory.createUiHelper();

                // When no registry is available, the user id and name extras are not copied, and
                // the chat screen gets only the action.
                if(chatRegistry != null) {
                    chatUserId = chatRegistry.resolveName(chatUserId);
                    newIntent.putExtra("CHAT_USER_ID", chatUserId);
                    newIntent.putExtra("CHAT_USER_NAME", chatUserName);
                }
            }
            startActivityForResult(newIntent, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is any chat screen and 102 the login screen; a result from either ends this launcher
        // activity.
        switch (requestCode) {
            case 101:
            case 102:
               FileLogger.info(logTag,
                        "Finishing launcher activity");
                this.finish();
                break;

            default:
                // No need to handle of any other request code
                FileLogger.info(logTag, "Unknown request code : ",
                        String.valueOf(requestCode));
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Called to show the progress view
     */
    private void showLoadingView() {
        // The handler is null only before onCreate assigns it, and in that case the switch is
        // dropped.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    flipper.setDisplayedChild(0);
                }
            });
        }
    }

    /**
     * Called to show the error page layout
     */
    private void showErrorPage() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                   flipper.setDisplayedChild(1);
                }
            });
        }
    }

    /**
     * Send event to set up the app session
     */
    private static void sendSetupSessionEvent() {
        // No extras are sent; the service is identified only by the event name.
        BroadcastSender.startService("EVENT_SETUP_APP_SESSION", null,
                NetworkHelperService.class);
    }

    //show SSL Error message to choose
    private void showSslErrorDialog(X509Certificate cert) {
        // A null certificate leaves the current view unchanged and shows no dialog.
        if (cert == null) {
            FileLogger.info(logTag, " Certificate null, not showing dialog");
            return;
        } else {
            Bundle intent = new Bundle();
            intent.putSerializable("X509CERTIFICATE", cert);
            ChatStartupRetryTask dialogFragment = new ChatStartupRetryTask();
            dialogFragment.setArguments(intent);
            // Any dialog already under this tag is removed in the same transaction, so at most one
            // certificate dialog is shown at a time.
            ChatStartupRetryTask prevFragment = (ChatStartupRetryTask) getSupportFragmentManager().findFragmentByTag("SSL_ERROR_DIALOG");
            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            if (prevFragment != null) {
                fragTransaction.remove(prevFragment);
            }
            fragTransaction.add(dialogFragment, "SSL_ERROR_DIALOG");
            fragTransaction.commit();
            // Runs the commit at once rather than on a later main-thread pass, so the dialog is
            // attached before this method returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

}
