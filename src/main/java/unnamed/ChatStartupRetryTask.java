package unnamed;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

/**
 * Dialog action that retries the initialization of {@link ChatStartupActivity}.
 * 
 */
public class ChatStartupRetryTask extends CertificateErrorDialogFragment
{

    /**
     * Static retry of the session setup. None of this dialog's arguments are read.
     */
    @Override
    public void onCertificateDecided()
    {
        ChatStartupActivity.accessSendSetupSessionEvent();
    }
}
