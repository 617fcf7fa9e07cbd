/*
 * Turns broadcasts aimed at a chat screen into changes on that ChatActivity, picking the branch by
 * the action string. The branches open a local conversation, set the offline-dialog and screen
 * flags when the user or device goes offline or comes back, show a certificate dialog, or show the
 * reject-all policy toast. All work goes through static accessors on ChatActivity, using the
 * activity given at construction. Null intents and unknown actions do nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import java.security.cert.X509Certificate;

/**
 * Broadcast receiver for ChatActivity.
 * 
 */
public class ChatActivityReceiver extends BroadcastReceiver
{
    /**
     * Screen that every branch updates; set once in the constructor.
     */
    final ChatActivity activity;

    public ChatActivityReceiver(final ChatActivity chatActivity)
    {
        super();
        activity = chatActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (null == intent)
        {
            return;
        }

        final String action = intent.getAction();

        if ("LOAD_LOCAL_CONVERSATION".equals(action))
        {
            // A conversation is opened only while the app is in the foreground. In the background
            // the request is only logged and then dropped.
            if (ActivityTracker.getInstance().isInForeground())
            {
                final Bundle data = intent.getBundleExtra("BUNDLE_DATA");
                if (null != data)
                {
                    // If the bundle has no id, -1 is passed on as it is; the message may be null.
                    final long localConvId =
                            data.getLong("LOCAL_CONVERSATION_ID", -1L);
                    final String message = data.getString("sendMessage", null);
                    ChatActivity.getChatScreenOf(activity).onConversationOpened(localConvId, message, null, null);
                }
            }
            else
            {
                FileLogger.info(ChatActivity.getTag(), "App in background, not loading conversation UI");
            }
        }
        else if ("USER_WENT_OFFLINE".equals(action))
        {
            // When the user goes offline only the dialog flag is set. When the device goes offline
            // the screen flag is also cleared and every contact is marked offline.
            ChatActivity.setDialogShown(activity, true);
        }
        else if ("DEVICE_WENT_OFFLINE".equals(action))
        {
            ChatActivity.setDialogShown(activity, true);
            ChatActivity.callSetScreenFlag(activity, false);
            Contact2.markAllOffline();
        }
        else if ("USER_CAME_ONLINE".equals(action))
        {
            ChatActivity.setDialogShown(activity, false);
        }
        else if ("DEVICE_CAME_ONLINE".equals(action))
        {
            ChatActivity.setDialogShown(activity, false);
            ChatActivity.callSetScreenFlag(activity, true);
            // When the device comes back online, a UI helper is created and closed at once, but
            // only if the factory returns one.
            final ChatRegistry uiHelper = ChatUiHelperFactory.createUiHelper();
            if (null != uiHelper)
            {
                uiHelper.close();
            }
            // The list fragment is looked up by its tag. If it is not attached, no delayed notice
            // is scheduled.
            final ConversationListFragment listFragment =
                    (ConversationListFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            "ConversationListView");
            if (listFragment != null)
            {
                // Notify the conversation list 20 seconds later.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listFragment != null)
                        {
                            // Calls the fragment that was captured when the broadcast arrived, not
                            // one looked up again after the delay.
                            listFragment.onConnectivityRestored();
                        }
                    }
                }, 20000L);
            }
        }
        else if ("PROMPT_FOR_CERT_ERROR".equals(action))
        {
            // The certificate travels as a serializable extra in BUNDLE_DATA. Without that bundle,
            // no dialog is shown.
            final Bundle data = intent.getBundleExtra("BUNDLE_DATA");
            if (null != data)
            {
                final X509Certificate cert =
                        (X509Certificate) data.getSerializable("CERTIFICATE_EXTRA");
                ChatActivity.showCertificateDialogFor(activity, cert);
            }
        }
        else if ("SHOW_REJECT_ALL_ERROR".equals(action))
        {
            // The toast uses the application context rather than the activity.
            Toast.makeText(
                    activity.getApplicationContext(),
                    activity.getResources().getString(
                            StringIds3.chat_login_with_policy_reject_all_error_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
