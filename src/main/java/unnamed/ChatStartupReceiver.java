/*
 * Sends startup broadcasts to the given ChatStartupActivity. When initialization is done the
 * activity routes to chat or login. When it fails an error page is shown. Certificate problems
 * open an SSL error dialog, and the reject-all policy error shows a short toast. Null intents and
 * unknown actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import java.security.cert.X509Certificate;

/**
 * {@link BroadcastReceiver} for {@link ChatStartupActivity}.
 */
public class ChatStartupReceiver extends BroadcastReceiver
{
    final ChatStartupActivity activity;

    public ChatStartupReceiver(final ChatStartupActivity chatStartupActivity)
    {
        super();
        activity = chatStartupActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (null == intent)
        {
            return;
        }

        final String action = intent.getAction();

        if ("APP_INITIALIZATION_DONE".equals(action))
        {
            // Initialization is done, so the activity decides between the chat and login screens.
            ChatStartupActivity.accessRouteToChatOrLogin(activity);
        }
        else if ("PROMPT_FOR_CERT_ERROR".equals(action))
        {
            // The certificate is read from BUNDLE_DATA. If the bundle is missing, no dialog
            // appears.
            final Bundle data = intent.getBundleExtra("BUNDLE_DATA");
            if (null != data)
            {
                final X509Certificate cert =
                        (X509Certificate) data.getSerializable("CERTIFICATE_EXTRA");
                ChatStartupActivity.accessShowSslErrorDialog(activity, cert);
            }
        }
        else if ("SHOW_REJECT_ALL_ERROR".equals(action))
        {
            Toast.makeText(
                    activity.getApplicationContext(),
                    activity.getResources().getString(
                            StringIds3.chat_login_with_policy_reject_all_error_message),
                    Toast.LENGTH_SHORT).show();
        }
        else if ("APP_INITIALIZATION_FAILED_ACTION".equals(action))
        {
            // Failed initialization ends on the error page; no retry starts from here.
            ChatStartupActivity.accessShowErrorPage(activity);
        }
    }
}
