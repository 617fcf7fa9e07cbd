/*
 * Retries login after a certificate decision. It copies USERNAME, DOMAIN and PASSWORD from the
 * dialog's arguments into a new bundle, shows the login progress dialog and sets the
 * auth-in-progress flag. It then sends EVENT_DO_AUTH to NetworkHelperService. Without arguments it
 * only logs a warning.
 */
package unnamed;

import android.os.Bundle;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatLoginActivity;

/**
 * Dialog action that starts authentication again with the credentials held in its arguments.
 */
public class SslCertAuthTask extends CertificateErrorDialogFragment
{
    @Override
    public void onCertificateDecided()
    {
        final Bundle arguments = getArguments();
        if (null != arguments)
        {
            final Bundle data = new Bundle();
            // Missing keys are passed on as empty strings instead of being left out.
            data.putString("USERNAME", arguments.getString("USERNAME", ""));
            data.putString("DOMAIN", arguments.getString("DOMAIN", ""));
            data.putString("PASSWORD", arguments.getString("PASSWORD", ""));
            // Progress and the flag are set before the service starts. ChatLoginReceiver clears
            // both when an auth result broadcast arrives.
            ChatLoginActivity.showProgressDialog(getActivity());
            ChatLoginActivity.setAuthInProgress(true);
            BroadcastSender.startService("EVENT_DO_AUTH", data,
                    NetworkHelperService.class);
        }
        else
        {
            FileLogger.warn(ChatLoginActivity.getTag(), "Bundle arguments null in SSL dialog");
        }
    }
}
