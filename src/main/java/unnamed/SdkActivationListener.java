/*
 * Receives the MaaS SDK's lifecycle callbacks as a singleton and turns them into app actions. It
 * records the latest MaasAuthStatus, which SdkActivationManager.ensureSdkActivated reads to decide
 * whether to retry activation. It asks SdkActivationManager to invalidate or wipe the app when
 * activation fails, when a restricting policy meets a rooted device, or when the agent is
 * uninstalled. On success it pushes the SDK context into the application and broadcasts
 * SDK_ACTIVATION_ACTION. Callbacks that find the application's running flag set, which
 * wipeChatData sets, skip their work.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public class SdkActivationListener implements SdkListener {

    private static final String logTag = SdkActivationListener.class.getSimpleName();
    private static final SdkActivationListener instance = new SdkActivationListener();
    /**
     * Read once when this class loads, so the application instance must already exist by then.
     */
    static final MaaS360SecureChatApplication app = MaaS360SecureChatApplication.getInstance();

    /**
     * Null until the first status-setting callback. ensureSdkActivated treats null as needing an
     * activation retry.
     */
    private MaasAuthStatus activationState;

    /**
     * Bound to the main looper so that toasts can be posted from whatever thread delivers a
     * callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Private constructor for SDK activation listener
     */
    private SdkActivationListener() {

    }

    /**
     * Callback method after a successful activation
     */
    @Override
    public void onSdkReset() {
        FileLogger.debug(logTag, "MaaS360 app SDK activation succeeded");
        // The running flag is set by wipeChatData. While it is set, no context is pushed, no state
        // is recorded and no broadcast is sent.
        if (app.isRunning()) {
            FileLogger.debug(logTag, "Chat app wipe is in progress, skipping any further actions as chat app will call invalidation when it completes");
        } else {
            try {
                app.onContext(SdkApi.getContext());
            } catch (SdkNotActivatedException e) {
                FileLogger.error(logTag, "SDK not activated");
            }
            activationState = MaasAuthStatus.AUTHENTICATION_SUCCESSFUL;
            Intent intent = new Intent("SDK_ACTIVATION_ACTION");
            // Setting the package limits delivery to this app's own receivers.
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);
        }
    }

    @Override
    public void onActivationError(MaasAuthStatus status, String detail) {
        FileLogger.error(logTag, "MaaS360 app SDK activation failed because: " + status.name());
        // ensureSdkActivated retries only when the flag cleared here is false and
        // SecureUtils.isErrorStatus accepts the stored status. Any other status is recorded, and
        // later checks then skip activation.
        MaaS360SecureChatApplication.setChatActive(false);
        activationState = status;
        // Branches are tested in order, and only the final fallback asks invalidateApp to wipe
        // data. For example, a status that isErrorStatus rejects and that matches none of the
        // named cases shows a toast and then calls invalidateApp(true).
        if (SecureUtils.isErrorStatus(status) || status == MaasAuthStatus.MAAS_NOT_INSTALLED) {
            showToast(app.getString(StringIds.activation_failed));
            SdkActivationManager.invalidateApp(false);
        } else if (isComplianceFailure(status)) {
            // Computed before the tracking check; the agent is launched only when
            // isKioskDefaultHome is false.
            boolean isComplianceLaunch = !MaaS360AppUtils.isKioskDefaultHome(app);
            if (MaaS360AppUtils.isTrackingBackground((Context) app)) {
                if (isComplianceLaunch) {
                    launchMaas360App();
                } else {
                    showToast(app.getString(StringIds.cannot_use_app, app.getString(StringIds.chat_app_name)));
                }
            }
            // Compliance failures always invalidate without a wipe, whether the agent was
            // launched, a toast was shown or neither.
            SdkActivationManager.invalidateApp(false);
        } else if (status == MaasAuthStatus.MAAS_NOT_OPERATIONAL) {
            SdkActivationManager.invalidateApp(false);
        } else if (status == MaasAuthStatus.NEED_PERMISSION) {
            SdkActivationManager.invalidateApp(false);
        } else {
            showToast(app.getString(StringIds.activation_failed));
            SdkActivationManager.invalidateApp(true);
        }
    }

    @Override
    public void onContextUpdate(MaaS360Context maaS360Context) {

    }

    @Override
    public void onSecurityInfoUpdate(MaaS360DeviceSecurityInfo maaS360DeviceSecurityInfo) {
        FileLogger.debug(logTag, "onDeviceSecurityInfoChange " + maaS360DeviceSecurityInfo);
    }

    @Override
    public void onPolicyChanged(MaaS360Policy maaS360Policy) {
        FileLogger.debug(logTag, "Policy change received from Maas app");
        try {
            // Any exception here is caught and only logged, including one from a null policy or
            // from reading security info, and the recorded state is then left unchanged.
            if (maaS360Policy.shouldRestrictRootedDevice() && SdkApi.getDeviceSecurityInfo().isDeviceRooted()) {
                FileLogger.warn(logTag, "Detected rooted device. Access restricted");
                // The blocked status is recorded before invalidation, so a later
                // ensureSdkActivated check reads it.
                activationState = MaasAuthStatus.MAAS_CONTAINER_BLOCKED;
                SdkActivationManager.invalidateApp(true);
            }
        } catch (final Exception e) {
            FileLogger.error(logTag, "Error reading device root status");
        }
    }

    @Override
    public void onSelectiveWipeStatus(MaaS360SelectiveWipeStatus maaS360SelectiveWipeStatus) {
        FileLogger.warn(logTag, " Selective wipe status changed : " + maaS360SelectiveWipeStatus);
    }

    @Override
    public void onUserInfoUpdate(MaaS360UserInfo maaS360UserInfo) {
    }

    @Override
    public void onDeviceIdentityUpdate(MaaS360DeviceIdentityAttributes maaS360DeviceIdentityAttributes) {
    }

    @Override
    public void onAppConfigUpdate(MaaS360AppConfig maaS360AppConfig) {
    }

    /**
     * Invoked when MaaS360 is deactivated. Chat data is wiped if the MaaS360 agent was uninstalled.
     */
    @Override
    public void onStatusUpdate(MaasRemovalReason maasRemovalReason) {
        FileLogger.warn(logTag, "MaaS360 deactivated. Reason: " + maasRemovalReason);
        // Every removal reason marks the app as not enrolled. Only MAAS_UNINSTALLED wipes data,
        // and wipeChatData ends by killing the process.
        activationState = MaasAuthStatus.MAAS_NOT_ENROLLED;
        if (maasRemovalReason != null && maasRemovalReason == MaasRemovalReason.MAAS_UNINSTALLED) {
            SdkActivationManager.wipeChatData(true);
        }
    }

    @Override
    public void onConfigChanged(ConnectionState connectionState) {
    }

    @Override
    public void onContainerLockChanged(boolean isLocked) {
        FileLogger.info(logTag, "Container lock update:" + isLocked);
        // Same running guard as onSdkReset: no broadcast and no SSO check while invalidation is in
        // progress.
        if (app.isRunning()) {
            FileLogger.debug(logTag, "Chat invalidation is in progress, skipping any further actions ");
        } else {
            BroadcastSender.sendBroadcast("com.zalrenex.maas360.android.securechat.CONTAINER_LOCK_STATUS_CHANGED", null);
            // SSO is checked only when the container has just locked and isTrackingBackground
            // returns true.
            if (isLocked && MaaS360AppUtils.isTrackingBackground((Context) app)) {
                FileLogger.info(logTag, "Checking for SSO");
                SdkApi.checkForSso();
            }
        }
    }

    @Override
    public void onWipe(LockReason lockReason) {
        FileLogger.warn(logTag, " Selective wipe applied with reason : " + lockReason);
    }

    @Override
    public void onErrorCodeChanged(int i) {
        FileLogger.debug(logTag, "Old MaaS version used : " + i);
    }


    public static SdkActivationListener getInstance() {
        return instance;
    }

    public MaasAuthStatus getActivationState() {
        return activationState;
    }

    /**
     * Null may be stored, and ensureSdkActivated then treats activation as needing a retry.
     */
    public void setActivationState(MaasAuthStatus activationState) {
        this.activationState = activationState;
    }

    /**
     * Shows Toast to user.
     *
     * @param message the message to show
     */
    private void showToast(final String message) {
        try {
            // Toast must be created on a looper thread, so it is posted to the main handler. Any
            // exception, including one from the tracking check, is logged and no toast is shown.
            if (MaaS360AppUtils.isTrackingBackground((Context) app)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception while showing toast message");
        }
    }

    /**
     * Only these two statuses count as compliance failures; every other status falls through to
     * the later branches of onActivationError.
     */
    public boolean isComplianceFailure(MaasAuthStatus status) {
        return status == MaasAuthStatus.DEVICE_LOCATION_NOT_COMPLIANT
                || status == MaasAuthStatus.DEVICE_TIME_NOT_COMPLIANT;
    }

    /**
     * Launch MaaS360 Agent to handle the compliance failure
     */
    private void launchMaas360App() {
        FileLogger.debug(logTag, "Launching Maas app with container key chat");
        final PackageManager pm = MaaS360SecureChatApplication.getInstance().getPackageManager();
        try {


            String packageName = MaaS360Sdk.getInstance(true).getMaasPackageName();

            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // which the else branch logs.
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.setAction("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_FIRST_PARTY_APP_ACTION");
                launchIntent.putExtra("container_key", "container_chat");
                // setFlags replaces whatever flags the launch intent carried. CLEAR_TASK only
                // takes effect together with NEW_TASK, and NEW_TASK is also needed because the
                // activity is started from the application context rather than from an Activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                MaaS360SecureChatApplication.getInstance().startActivity(launchIntent);
            } else {
                FileLogger.error(logTag, "MaaS360 Agent launcher activity not found.");
            }
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception opening launcher");
        }
    }
}
