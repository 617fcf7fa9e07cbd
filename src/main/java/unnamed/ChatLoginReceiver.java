/*
 * Handles login outcome broadcasts for the given ChatLoginActivity. Each action it handles first
 * dismisses the progress dialog and clears the auth-in-progress flag, so the screen is never left
 * spinning. The branches then show a certificate dialog that carries the typed credentials, show
 * the reject-all policy error, open the conversation list after success, or report invalid
 * credentials after failure. Null intents and other actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatLoginActivity;

import java.security.cert.X509Certificate;

/**
 * Broadcast receiver for ChatLoginActivity.
 * 
 */
public class ChatLoginReceiver extends BroadcastReceiver
{
    /**
     * Login screen whose fields and dialogs the branches use; set in the constructor.
     */
    final ChatLoginActivity activity;

    public ChatLoginReceiver(final ChatLoginActivity loginActivity)
    {
        super();
        activity = loginActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (null == intent)
        {
            return;
        }

        final String action = intent.getAction();

        if ("PROMPT_FOR_CERT_ERROR".equals(action))
        {
            // Progress is cleared before the certificate prompt so the user can answer it.
            ChatLoginActivity.dismissProgressDialog();
            ChatLoginActivity.setAuthInProgress(false);
            final Bundle data = intent.getBundleExtra("BUNDLE_DATA");
            if (null != data)
            {
                final X509Certificate cert =
                        (X509Certificate) data.getSerializable("CERTIFICATE_EXTRA");
                // The username, domain and password fields are read as they stand when the
                // broadcast arrives, and their text goes to the dialog.
                ChatLoginActivity.showCertificateDialogFor(activity, cert,
                        ChatLoginActivity.getUsernameField(activity).getText().toString(),
                        ChatLoginActivity.getDomainField(activity).getText().toString(),
                        ChatLoginActivity.getPasswordField(activity).getText().toString());
            }
        }
        else if ("SHOW_REJECT_ALL_ERROR".equals(action))
        {
            ChatLoginActivity.dismissProgressDialog();
            ChatLoginActivity.setAuthInProgress(false);
            activity.showErrorMessage(
                    activity.getString(StringIds3.chat_login_with_policy_reject_all_error_message));
        }
        else if ("AUTH_SUCCEEDED".equals(action))
        {
            ChatLoginActivity.dismissProgressDialog();
            ChatLoginActivity.setAuthInProgress(false);
            // Success moves on to the conversation list; failure at the next branch keeps the user
            // on the login screen.
            ChatLoginActivity.callOpenConversationList(activity);
        }
        else if ("AUTH_FAILED".equals(action))
        {
            ChatLoginActivity.dismissProgressDialog();
            ChatLoginActivity.setAuthInProgress(false);
            ChatLoginActivity.callShowInvalidCredentials(activity);
        }
    }
}
