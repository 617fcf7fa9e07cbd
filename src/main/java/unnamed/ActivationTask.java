/*
 * Runs one SDK activation attempt on an AsyncTask background thread. If the SDK is not yet
 * activated, it starts initialization through AppConfigHolder and passes in the
 * SdkActivationListener and FeatureFlags singletons. If the SDK is already activated, it
 * broadcasts SDK_ACTIVATION_ACTION at once. The application's chat-active flag is left true only
 * while an initialization has been started, and SdkActivationManager.ensureSdkActivated reads it
 * to decide whether to schedule another attempt.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

public class ActivationTask extends AsyncTask<Void, Void, Void> {

    private static final String logTag = ActivationTask.class.getSimpleName();

    @Override
    protected Void doInBackground(Void... params) {
        activateSdk(params);
        return null;
    }

    protected Void activateSdk(Void... params) {

        final MaaS360SecureChatApplication app = MaaS360SecureChatApplication.getInstance();
        try {
            if (!SdkApi.isSdkActivated()) {
                // Set before initialize, so that a call to ensureSdkActivated during the attempt
                // sees the flag and does not schedule a second ActivationTask.
                MaaS360SecureChatApplication.setChatActive(true);
                FileLogger.debug(logTag, "SDK activation starting");
                AppConfigHolder.initialize(MaaS360SecureChatApplication .getInstance(), "YOUR_DEVELOPER_KEY", "MaaS360SecureChatApp", SdkActivationListener.getInstance(), FeatureFlags.getInstance(), null);

            } else {
                MaaS360SecureChatApplication.setChatActive(false);
                FileLogger.error(logTag, "SDK already activated. Sending SDK activation broadcast.");
                app.sendBroadcast(new Intent("SDK_ACTIVATION_ACTION"));
            }

        } catch (Exception e) {
            MaaS360SecureChatApplication.setChatActive(false);
            FileLogger.error(logTag, e, "Exception when activating App SDK");
            BroadcastSender.sendLocalBroadcast("APP_INITIALIZATION_FAILED_ACTION", null);
        }
        return null;
    }
}
