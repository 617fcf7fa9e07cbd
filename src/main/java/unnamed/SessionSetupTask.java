package unnamed;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;

/**
 * Dialog action that asks {@link NetworkHelperService} to set up the current session.
 */
public class SessionSetupTask extends CertificateErrorDialogFragment
{
    /**
     * Runs after the certificate decision. The service is started with no extras.
     */
    @Override
    public void onCertificateDecided()
    {
        BroadcastSender.startService("EVENT_SETUP_CURRENT_SESSION", null,
                NetworkHelperService.class);
    }
}
