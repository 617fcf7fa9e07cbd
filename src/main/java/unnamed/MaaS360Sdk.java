package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SupportInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Main class for initializing MaaS360 SDK.
 * Provides methods to enable/disable the various SDK capabilities.
 * Acts as a central handler of incoming notifications from the MaaS360 app.
 */
public class MaaS360Sdk {
    static final String TAG = MaaS360Sdk.class.getSimpleName();
    /**
     * Resumed activities are moved to the top and stopped ones removed, so the stack is empty
     * exactly when no tracked activity is visible. Static, so it outlives any single SDK instance.
     */
    static Stack<Activity> activityStack = new Stack<Activity>();
    private PackageInfo maasPackageInfo;
    private final SdkSettings settings;
    private final UpdateCallback env;
    private final SdkListener listener;
    private final Application application;
    private final String clientId;
    private final String clientSecret;

    /**
     * Replaced on each successful initialize call. Only an activated instance blocks
     * re-initialization; one still waiting for activation, or one that failed, is silently
     * replaced.
     */
    private static volatile MaaS360Sdk instance = null;

    private MaaS360Context context;
    private MaaS360DeviceSecurityInfo securityInfo;
    private MaaS360Policy policy;
    private MaaS360UserInfo userInfo;
    private MaaS360DeviceIdentityAttributes deviceIdentity;
    private MaaS360AppConfig appConfig;
    private MaaS360DeviceNetworkState networkState;
    private MaaS360CertPinningInfo certPinningInfo;
    private MaaS360SelectiveWipeStatus selectiveWipeStatus;
    private MaaS360SupportInfo supportInfo;
    private boolean containerLocked;
    private static int errorCode;
    /**
     * Returned unchanged by getInitialState; nothing in this class assigns it.
     */
    private static int initialState = -111111; // initial state value
    private boolean ssoInProgress;
    private ContainerDelegate enterpriseGateway;
    private MaaS360IPCEncryptionInfo encryptionInfo;
    private AppConfigListener appHandler;
    private AppConfigSetter callbacks;
    /**
     * Set only by onActivated and cleared by failures and deactivate. Volatile because
     * isSdkActivated reads it without holding a lock.
     */
    private volatile boolean activated = false;
    /**
     * Zero makes the next SSO check due at once, since any current time is more than 5000 ms after
     * it.
     */
    AtomicLong lastCheckTime = new AtomicLong(0);
    private boolean analyticsClassFound = false;
    private boolean analyticsClassChecked = false;
    AnalyticsWrapper analytics;
    private boolean debugFlag = false;
    /**
     * Counts retries in the current failure run. It goes back to zero only after the fifth retry
     * has been used up.
     */
    private int activationRetries = 0;

    /**
     * Static, so a new schedule can cancel a pending retry before posting again.
     * At most one retry is queued at a time.
     */
    private static Runnable retryRunnable;

    /**
     * Activation retries run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MaaS360Sdk(final Application application, final String clientId, final String clientSecret,
            SdkListener listener, SdkSettings settings, UpdateCallback env,
            AppConfigListener appHandler) {
        FileLogger.info(TAG, "Initializing MaaS360 SDK");
        this.application = application;
        this.settings = settings;
        this.env = env;
        new PolicyManager(application, settings, env);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.listener = listener;
        this.appHandler = appHandler;
        PackageManager packageManager = application.getPackageManager();
        String appName = packageManager.getApplicationLabel(application.getApplicationInfo()).toString();
        // Uses the app label as the log tag and falls back to the package name when the label is
        // empty.
        FileLogger.setTag((TextUtils.isEmpty(appName) ? application.getPackageName() : appName)
                + ":MaaS360SDK");
        // Looked up here. Later checks use this snapshot; connecting while it is missing, or a
        // failed bind, looks the package up again.
        this.maasPackageInfo = findMaasPackage();

        // Zero stands for "no MaaS app installed" when log permissions are fixed below.
        int maasCode = maasPackageInfo != null ? maasPackageInfo.versionCode : 0;
        // The logs directory sits next to the files directory, inside the app's data directory.
        File baseDir = application.getFilesDir().getParentFile();
        String baseLogPath = baseDir.getAbsolutePath() + File.separator + "logs" + File.separator;
        (new File(baseLogPath)).mkdirs();

        FileLogger.startFileLogging(baseLogPath + "MaaS360SDK.log",
                baseLogPath + "MaaS360SDK_X.log",
                baseLogPath + "MaaS360SDK_upgrade.log",
                baseLogPath + "MaaS360SDK_data_logs.log");

        LogFileManager.fixLogPermissions(maasCode, baseLogPath, application);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // When the last visible activity stops, the analytics session ends.
                FileLogger.info(TAG, "activity stopped : ", activity.toString());
                activityStack.remove(activity);
                if (activityStack.size() == 0 && analytics != null) {
                    try {
                        pauseAnalytics();
                    } catch (IllegalAccessException e) {
                        FileLogger.info(TAG, e, "Analytics not initialized");
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                FileLogger.info(TAG, "activity resumed : ", activity.toString());
                // Removing before pushing keeps each activity in the stack once, with the most
                // recently resumed one on top.
                activityStack.remove(activity);
                activityStack.push(activity);
                if (analytics != null) {
                    try {
                        resumeAnalytics();
                    } catch (IllegalAccessException e) {
                        FileLogger.info(TAG, e, "Analytics not initialized");
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clearing the time on every pause means the SSO check after returning to the app
                // is never held back by the 5 second window.
                lastCheckTime.set(0);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }
        });

        // Binding starts while the object is being built. Activation finishes later, through
        // onActivated or one of the failure callbacks.
        connectToMaas(new InitSdkMethod());
    }

    /**
     * Re-initializes the SDK with the parameters it was created with.
     * 
     * @throws SdkInitializationException When the SDK cannot be initialized.
     */
    public void reactivate() throws SdkInitializationException {
        // Needs the original parameters. initialize still throws if the SDK has been activated in
        // the meantime.
        if (application != null && clientId != null && clientSecret != null) {
            FileLogger.debug(TAG, "Re-activating the SDK");
            MaaS360Sdk.initialize(application, clientId, clientSecret, listener, settings, env, appHandler);
        } else {
            FileLogger.warn(TAG, "Data not available for automatic initializaion of SDK after Maas app prompt");
        }
    }

    /**
     * Method to initialize the SDK and connect it to the MaaS360 app.
     * 
     * @param application
     *            {@link Application} field of the app.
     * @param clientId
     *            The clientId of the app.
     * @param clientSecret
     *            The clientSecret of the app.
     * @param listener
     *            {@link SdkListener} to use.
     * @param settings
     *            {@link SdkSettings} that determine certain features.
     * @param env
     * @param appConfigListener
     * 
     * @throws SdkInitializationException
     *             When the SDK is already activated, or application, clientId, clientSecret or listener is not defined.
     */
    public static synchronized void initialize(final Application application,
            final String clientId, final String clientSecret, final SdkListener listener,
            final SdkSettings settings, final UpdateCallback env,
            final AppConfigListener appConfigListener) throws SdkInitializationException {
        // An instance that exists but is not yet activated does not block this call; it is
        // replaced.
        if (instance != null && instance.activated) {
            FileLogger.error(TAG, "Attempt to initialize an already initialized SDK.");
            throw new SdkInitializationException("SDK already initialized");
        }

        // Runs before the parameters are validated, so it happens even when the call throws
        // "Invalid parameters".
        MaaS360AppUtils.registerLifecycleCallbacks(application);
        if (application == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)
                || listener == null) {
            throw new SdkInitializationException("Invalid parameters");
        }

        instance = new MaaS360Sdk(application, clientId, clientSecret, listener, settings, env,
                appConfigListener);
    }

    /**
     * @return the callbacks
     */
    public AppConfigSetter getCallbacks() {
        return callbacks;
    }

    /**
     * @param callbacks
     *            the callbacks to set
     */
    public void setCallbacks(AppConfigSetter callbacks) {
        // Throws an unchecked RuntimeException, with no message, when MaaS360AppUtils.isOwnPackage
        // rejects this app's package name against the MaaS package.
        if (!MaaS360AppUtils.isOwnPackage(getAppContext().getPackageName(), getMaasPackageName())) {
            throw new RuntimeException();
        }
        this.callbacks = callbacks;
    }

    /**
     * Sets the time of the last SSO check and clears the SSO in progress flag.
     * 
     * @param millis
     */
    public void setLastCheckTime(long millis) {
        // Recording a finished check also ends the in-progress state, so the next check is limited
        // only by the 5 second window.
        lastCheckTime.set(millis);
        ssoInProgress = false;
    }

    /**
     * Method to return a stored instance of this class, this will be useful when accessing various methods of the SDK.
     * 
     * @param skipActivationCheck
     *            should check for activation be skipped.
     * @return the single instance of this class.
     * @throws SdkNotActivatedException
     *             When the SDK is not initialized, or not activated and the check is not skipped.
     */
    public synchronized static MaaS360Sdk getInstance(boolean skipActivationCheck)
            throws SdkNotActivatedException {
        if (instance == null) {
            FileLogger.debug(TAG, "SDK not intialized");
            throw new SdkNotActivatedException();
        }

        // With skipActivationCheck the instance is returned even while activation is still pending
        // or has failed.
        if (!skipActivationCheck && !instance.activated) {
            FileLogger.debug(TAG, "SDK instance not activated");
            throw new SdkNotActivatedException();
        }

        return instance;
    }

    /**
     * Returns the SDK settings.
     * 
     * @return the settings given at initialization.
     */
    public SdkSettings getSettings() {
        return settings;
    }

    /**
     * Method invoked when needs to connect to MaaS360 app.
     * 
     * @param binding
     *            the binding of the MaaS 360 remote service to be used.
     */
    public Object connectToMaas(ServiceBinding binding) {
        FileLogger.info(TAG, "Connecting to MaaS app");
        if (maasPackageInfo == null) {
            maasPackageInfo = findMaasPackage();
        }
        // No MaaS app is installed. Data is wiped if that is auto-enforced, and a retry is made
        // only if this app was activated before.
        if (maasPackageInfo == null) {
            FileLogger.error(TAG, "MaaS app not installed");
            wipe(LockReason.MAAS_NOT_INSTALLED);
            handleActivationFailure(MaasAuthStatus.MAAS_NOT_INSTALLED,
                    "MAAS_NOT_INSTALLED");
        } else if (maasPackageInfo.versionCode < 600461000) {
            FileLogger.error(TAG, "Incompatible version of MaaS app ", maasPackageInfo.versionName);
            wipe(LockReason.UNSUPPORTED_MAAS_VERSION);
            handleActivationFailure(MaasAuthStatus.UNSUPPORTED_MAAS_VERSION,
                    "UNSUPPORTED_MAAS_VERSION");
        } else {
            // The explicit component makes the intent go only to the MaaS package found.
            Intent service = new Intent("com.zalrenex.maas360.android.control.InvokeMaaS360RemoteService");
            service.setComponent(new ComponentName(maasPackageInfo.packageName,
                    "com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService"));
            try {
                // Starting at -1 lets the loop call bindService at most four times (tries 0
                // through 3). It stops at the first success.
                int tries = -1;
                boolean bound = false;
                // Attempt the bind up to four times.
                while (!bound && tries < 3) {
                    tries++;
                    bound = application.bindService(service, binding, Context.BIND_AUTO_CREATE);
                }
                if (!bound) {
                    FileLogger.error(TAG, "Unable to bind service to MaaS");
                    // Looking the package up again tells an uninstall since construction apart
                    // from a plain bind failure.
                    PackageInfo currentMaas = findMaasPackage();
                    if (currentMaas == null) {
                        FileLogger.error(TAG, "MaaS app not installed");
                        wipe(LockReason.MAAS_NOT_INSTALLED);
                        handleActivationFailure(MaasAuthStatus.MAAS_NOT_INSTALLED,
                                "MAAS_NOT_INSTALLED");
                    } else {
                        handleActivationFailure(MaasAuthStatus.UNABLE_TO_CONNECT_MAAS,
                                "UNABLE_TO_CONNECT");
                    }
                }
            } catch (SecurityException e) {
                FileLogger.error(TAG, e, "Service connection not permitted");
                handleActivationFailure(MaasAuthStatus.CONNECTION_NOT_PERMITTED,
                        "CONNECTION_NOT_PERMITTED");
            }
        }
        // Always returns null; results arrive through the binding's callbacks.
        return null;
    }

    /**
     * A failure is retried only for MAAS_NOT_INSTALLED after an earlier activation, or for a
     * status SecureUtils treats as an error. The delay is 5000 ms when the app is missing and 2000
     * ms otherwise. After five retries the listener is told and the counter is reset, so a later
     * failure gets five new retries. Any other status goes to the listener at once.
     */
    private void handleActivationFailure(MaasAuthStatus status, String message) {
        if ((status == MaasAuthStatus.MAAS_NOT_INSTALLED && wasActivatedOnce())
                || SecureUtils.isErrorStatus(status)) {
            FileLogger.error(TAG, "Handling SDK activation retry " + status.name());
            long delayTime = status == MaasAuthStatus.MAAS_NOT_INSTALLED ? 5000 : 2000;
            if (activationRetries < 5) {
                scheduleActivationRetry(delayTime);
                activationRetries++;
            } else {
                activationRetries = 0;
                FileLogger.debug(TAG, "Attempted 5 times already, will not retry activiation");
                listener.onActivationError(status, message);
            }
        } else {
            listener.onActivationError(status, message);
        }
    }

    /**
     * Persisted flag; false when it was never written or was cleared by a wipe.
     */
    private boolean wasActivatedOnce() {
        boolean retval = false;
        SharedPreferences sharedPreferences = getAppContext().getSharedPreferences(
                "com.zalrenex.maas360sdk.core.IS_SDK_ACTIVATED_PREFERENCE", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            retval = sharedPreferences.getBoolean(
                    "isSDKActivatedOnce", false);
        }
        return retval;
    }

    /**
     * commit writes synchronously, so a following wasActivatedOnce call sees the new value.
     */
    private void setActivatedOnce(boolean activated) {
        SharedPreferences sharedPreferences = getAppContext().getSharedPreferences(
                "com.zalrenex.maas360sdk.core.IS_SDK_ACTIVATED_PREFERENCE", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putBoolean("isSDKActivatedOnce", activated);
            ed.commit();
        }
    }

    /**
     * Disconnects the enterprise gateway and wipes the app data if selective wipe is auto-enforced.
     * 
     * @param reason
     */
    public void wipe(LockReason reason) {
        FileLogger.debug(TAG, "Wiping SDK");
        if (enterpriseGateway != null && enterpriseGateway.isEnabled()) {
            FileLogger.info(TAG, "Disconnecting Enterprise gateway");
            try {
                enterpriseGateway.disconnect();
            } catch (EnterpriseGatewayException e) {
                // Ignore.
            }
        }

        if (settings.isSelectiveWipeAutoEnforced()) {
            FileLogger.debug(TAG, "Wiping App data");
            setActivatedOnce(false);
            IntentRouter.clearAppData(application);
            listener.onWipe(reason);
        } else {
            FileLogger.debug(TAG, "Selective wipe not auto-enforced, skip wipe data.");
        }
    }

    /**
     * Method that shall find and return a package of MaaS360.
     * 
     * @return the package info of the first installed MaaS package, null if not found.
     */
    public PackageInfo findMaasPackage() {
        PackageManager pm = application.getPackageManager();
        for (ControlAppType type : ControlAppType.values()) {
            try {
                return pm.getPackageInfo(type.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // continue
            }
        }

        return null;
    }

    /**
     * Returns MaaS360 package installed on the device.
     * 
     * @return name of the MaaS360 package
     */
    public String findMaasPackageName() {
        return maasPackageInfo != null ? maasPackageInfo.packageName : null;
    }

    /**
     * Returns the context of the application.
     * 
     * @return the application context
     */
    public Context getAppContext() {
        return application;
    }

    /**
     * Returns the app ID of this application.
     * 
     * @return App ID in String format
     */
    public String getAppId() {
        return clientId;
    }

    /**
     * Returns the app secret.
     * 
     * @return App Secret in String format
     */
    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Returns the SDK listener.
     * 
     * @return SDK listener as an {@link SdkListener} object
     */
    public SdkListener getListener() {
        return listener;
    }

    /**
     * Returns the enterprise gateway API, creating it on first use.
     * 
     * @return the <code>ContainerApi</code> object
     */
    public synchronized ContainerApi getEnterpriseGateway() {
        // Created lazily under the instance lock, so concurrent callers get the same delegate.
        if (enterpriseGateway == null) {
            enterpriseGateway = new ContainerDelegate();
        }
        return enterpriseGateway;
    }

    /**
     * Getter method for the MaaS360 context.
     * 
     * @return <code>MaaS360Context</code> objects that contains all the context values
     */
    public MaaS360Context getMaasContext() {
        return context;
    }

    /**
     * Passes the first party application context to the app config listener.
     * 
     * @param context
     *            <code>MaaS360FirstPartyAppContext</code> object with the Application Context
     */
    public void sendFirstPartyAppContext(final MaaS360FirstPartyAppContext context) {
      if(appHandler != null) {
        appHandler.setFirstPartyAppContext(context);
      }
    }

    /**
     * Passes the <code>MaaS360PIMAppConfig</code> to the app config listener.
     * 
     * @param config
     */

    public void sendPimAppConfig(final MaaS360PIMAppConfig config) {
      if(appHandler != null) {
        appHandler.setPimAppConfig(config);
      }
    }

    /**
     * Getter method for the <code>MaaS360DocsAppConfig</code> DTO Object.
     * 
     * @return MaaS360DocsAppConfig, or null if there is no app config listener
     */
    public MaaS360DocsAppConfig getDocsAppConfig() {
      return appHandler != null ? appHandler.getDocsAppConfig() : null;
    }

    /**
     * Passes the <code>MaaS360BrowserAppConfig</code> to the app config listener.
     * 
     * @param config
     *            MaaS360BrowserAppConfig
     */
    public void sendBrowserAppConfig(final MaaS360BrowserAppConfig config) {
      if(appHandler != null) {
        appHandler.setBrowserAppConfig(config);
      }
    }
    /**
     * Getter method for the <code>MaaS360BrowserAppConfig</code> DTO Object.
     * 
     * @return MaaS360BrowserAppConfig, or null if there is no app config listener
     */
    public MaaS360BrowserAppConfig getBrowserAppConfig() {
      return appHandler != null ? appHandler.getBrowserAppConfig() : null;
    }

    /**
     * Passes the <code>MaaS360DocsAppConfig</code> to the app config listener.
     * 
     * @param config
     */
    public void sendDocsAppConfig(final MaaS360DocsAppConfig config) {
      if(appHandler != null) {
        appHandler.setDocsAppConfig(config);
      }
    }
    
    /**
     * Returns {@link MaaS360DeviceNetworkState} object with device network state info.
     * 
     * @return <code>MaaS360DeviceNetworkState</code>
     */
    public MaaS360DeviceNetworkState getNetworkState() {
        return networkState;
    }

    /**
     * Sets the device network state.
     * 
     * @param networkState
     *            <code>MaaS360DeviceNetworkState</code>
     */
    public void setNetworkState(final MaaS360DeviceNetworkState networkState) {
        this.networkState = networkState;
    }

    /**
     * Sets the MaaS context.
     * 
     * @param context
     *            <code>MaaS360Context</code>
     */
    public void setMaasContext(final MaaS360Context context) {
        this.context = context;
    }

    /**
     * Getter of the security info of the current device.
     * 
     * @return the security info object
     */
    public MaaS360DeviceSecurityInfo getSecurityInfo() {
        return securityInfo;
    }

    /**
     * Setter for the security info.
     * 
     * @param securityInfo
     *            the security info to set
     */
    public void setSecurityInfo(final MaaS360DeviceSecurityInfo securityInfo) {
        this.securityInfo = securityInfo;
    }

    /**
     * Getter for the policy.
     * 
     * @return the policy <code>MaaS360Policy</code>
     */
    public MaaS360Policy getPolicy() {
        return policy;
    }

    /**
     * Setter for policy info.
     * 
     * @param policy
     *            The policy <code>MaaS360Policy</code> object
     */
    public void setPolicy(final MaaS360Policy policy) {
        this.policy = policy;
    }
    
    /**
     * selectiveWipeStatus must not be null. An enforced wipe here only disconnects the gateway;
     * app data is not cleared.
     */
    public void setSelectiveWipeStatus(final MaaS360SelectiveWipeStatus selectiveWipeStatus) {
        this.selectiveWipeStatus = selectiveWipeStatus;
        if (selectiveWipeStatus.isSelectiveWipeEnforced() && enterpriseGateway != null
                && enterpriseGateway.isEnabled()) {
            try {
                enterpriseGateway.disconnect();
            } catch (EnterpriseGatewayException e) {
                //Ignore
            }
        }
    }

    /**
     * Setter for user info.
     * 
     * @param userInfo
     *            the user info <code>MaaS360UserInfo</code> object
     */
    public void setUserInfo(final MaaS360UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Setter for the device info.
     * 
     * @param deviceIdentity
     *            the deviceIdentity <code>MaaS360DeviceIdentityAttributes</code> object
     */
    public void setDeviceIdentity(final MaaS360DeviceIdentityAttributes deviceIdentity) {
        this.deviceIdentity = deviceIdentity;
    }

    /**
     * Getter for the application configuration info.
     * 
     * @return the appConfig <code>MaaS360AppConfig</code> object
     */
    public MaaS360AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Setter for the application configuration info.
     * 
     * @param appConfig
     *            the appConfig <code>MaaS360AppConfig</code> object to set
     */
    public void setAppConfig(MaaS360AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Check if the current container is locked.
     * 
     * @return true if the container is locked.
     */
    public boolean isContainerLocked() {
        return containerLocked;
    }

    /**
     * Setter for the IPC encryption info.
     * 
     * @param encryptionInfo
     */
    public void setEncryptionInfo(final MaaS360IPCEncryptionInfo encryptionInfo) {
        this.encryptionInfo = encryptionInfo;
    }

    /**
     * Getter for cert pinning info.
     * 
     * @return MaaS360CertPinningInfo
     */
    public MaaS360CertPinningInfo getCertPinningInfo() {
        return certPinningInfo;
    }

    /**
     * Setter for cert pinning info.
     * 
     * @param certPinningInfo
     *            cert pinning info to be set.
     */
    public void setCertPinningInfo(final MaaS360CertPinningInfo certPinningInfo) {
        this.certPinningInfo = certPinningInfo;
    }

    /**
     * Method to initialize the encryption key and iv and set it into SDK key manager
     *
     * @param encInfo
     *            payload from maas360 app
     */
    public void initEncryptionKeys(final MaaS360IPCEncryptionInfo encInfo) {
        // A null payload still initializes the key manager, with null key and IV. The
        // NoClassDefFoundError catch lets the SDK run when SdkKeyManager is not present in the
        // build.
        try {
            if (encInfo != null) {
                SdkKeyManager.getInstance(encInfo.getEncodedEncKey(), encInfo.getEncodedIv());
            } else {
                SdkKeyManager.getInstance(null, null);
            }
        } catch (NoClassDefFoundError e) {
            FileLogger.warn(TAG,
                    "SDKKeyManager not found in dex. Some Encryption APIs will not work!!!!!!");
        }
    }

    /**
     * Setter for locked flag
     * 
     * @param containerLocked
     *            the containerLocked to set
     * @param paramFromSDK
     *            if true, no SSO check is started
     */
    public void setContainerLocked(boolean containerLocked, boolean paramFromSDK) {
        this.containerLocked = containerLocked;
        this.ssoInProgress = false;
        // The policy lock is applied only when settings allow locking, even if the container is
        // reported as locked.
        PolicyManager.getInstance().setLocked((this.containerLocked && settings.isLockingAllowed()));
        // An SSO check starts only for updates from the MaaS side, when the container is locked,
        // locking is allowed and MaaS360AppUtils.isTrackingBackground returns true.
        if (!paramFromSDK && this.containerLocked && settings.isLockingAllowed()
                && MaaS360AppUtils.isTrackingBackground(application)) {
            startSsoCheck();
        }
        // Unlocking always broadcasts completion, so anything waiting on an SSO check is released.
        if (!this.containerLocked) {
            FileLogger.debug(TAG, "Sending container unlocked.");
            broadcastSsoCheckComplete();
        }
    }

    /**
     * Check if the SDK is activated and initialized.
     * 
     * @return true if we can use the {@link #getInstance(boolean)} method.
     */
    public static boolean isSdkActivated() {
        return instance != null && instance.activated;
    }

    /**
     * MaaS360 callback received when authentication was not successful.
     * 
     * @param status
     *            the status objects
     * @param message
     *            the message to show
     */
    public void onAuthenticationFailed(String packageName, MaasAuthStatus status, String message) {
        FileLogger.debug(TAG, "App authentication failed. Reason : ", status.toString());
        // These statuses leave app data in place; any other authentication failure wipes it.
        if (status != MaasAuthStatus.MAAS_NOT_INITIALIZED
                && status != MaasAuthStatus.UNABLE_TO_CONNECT_MAAS
                && status != MaasAuthStatus.UNKNOWN_ERROR
                && status != MaasAuthStatus.INVALID_SDK_VERSION
                && status != MaasAuthStatus.FORCE_AUTHENTICATION
                && status != MaasAuthStatus.MAAS_NOT_OPERATIONAL
                && status != MaasAuthStatus.DEVICE_TIME_NOT_COMPLIANT
                && status != MaasAuthStatus.DEVICE_LOCATION_NOT_COMPLIANT
                && status != MaasAuthStatus.APP_SIGNATURE_VALIDATION_PENDING
                && status != MaasAuthStatus.NEED_PERMISSION) {
            wipe(LockReason.AUTH_FAILED);
        }
        // For these two statuses the current activation state is kept; every other status
        // deactivates.
        if (status != MaasAuthStatus.MAAS_NOT_INITIALIZED
                && status != MaasAuthStatus.UNABLE_TO_CONNECT_MAAS) {
            activated = false;
        }
        handleActivationFailure(status, message);
    }

    /**
     * MaaS360 callback received when Maas is not operational.
     * 
     * @param packageName
     *            the packageName
     * @param errorCode
     *            the error code of the response
     */
    public void onMaasNotOperational(final String packageName, final int errorCode) {
        // The PIN prompt is used when isTrackingBackground is true. Otherwise the SDK deactivates
        // and shows a notification. Either way the failure goes through retry handling.
        if (MaaS360AppUtils.isTrackingBackground(application)) {
            FileLogger
                    .debug(TAG, "Maas Not Operational as Database not ready. We will prompt for PIN");
            requestAuthentication(true);
        } else {
            FileLogger
                    .debug(TAG,
                            "Maas Not Operational as Database not ready. We will show a notification");
            activated = false;
            showNotOperationalNotification();
        }
        FileLogger.warn(TAG, "Sending Maas Not Operational callback to Listener");
        handleActivationFailure(MaasAuthStatus.MAAS_NOT_OPERATIONAL, "MAAS_NOT_OPERATIONAL");
    }

    /**
     * MaaS360 callback received when authentication was successful.
     */
    public void onActivated() throws SdkNotActivatedException {
        // The flag is set before listeners are notified, so they can call getInstance(false)
        // straight away.
        activated = true;
        if (!wasActivatedOnce()) {
            setActivatedOnce(true);
        }
        SdkEventHandler.notifyListeners(null, Event.SDK_ACTIVATED);
    }

    /**
     * Deactivate the SDK, wiping data, cleaning up the keys and uninitializing analytics.
     */
    public void deactivate(LockReason reason) {
        // Wipes first, then drops the keys, then marks the SDK inactive and shuts down analytics.
        FileLogger.debug(TAG, "SDK deactivated");
        wipe(reason);
        try {
            SdkKeyManager.cleanup();
        } catch (NoClassDefFoundError e) {
            FileLogger.warn(TAG,
                    "SDKKeyManager not found in dex. Some Encryption APIs will not work!!!!!!");
        }
        activated = false;
        try {
            unInitializeAnalytics();
        } catch (IllegalAccessException e) {
            FileLogger.warn(TAG, "IllegalAccessException in unInitializeAnalytics");
        }
    }

    /**
     * Check for SSO compliance
     * 
     * @param ignoreTime
     *            if time should be ignored.
     * @param redirect
     *            passed on to the SSO check binding.
     */
    public void checkSso(boolean ignoreTime, boolean redirect) {
        // Order matters: activation, then the MaaS package, then the shared secret must all be
        // present before an SSO check can be made.
        if (!activated) {
            FileLogger.warn(TAG, "SDK not activated.");
        } else if (maasPackageInfo == null) {
            FileLogger.warn(TAG, "MaaS app not installed");
        } else if (TextUtils.isEmpty(SharedSecretStore.getSecret(getAppContext(),
                maasPackageInfo.packageName))) {
            FileLogger.warn(TAG, "Shared secret not found for app: " + maasPackageInfo);
        } else {
            long curTime = System.currentTimeMillis();
            // While a check is in progress nothing is broadcast, because completion comes from
            // that check. When a check is skipped only because of the time window, completion is
            // broadcast at once so that waiters are not left hanging.
            if (ssoInProgress || !(ignoreTime || isSsoCheckDue(curTime))) {
                FileLogger.info(TAG, "SSO in progress or check within buffer. Skipping.");
                if (!ssoInProgress) {
                    broadcastSsoCheckComplete();
                }
            } else {
                connectToMaas(new CheckForSsoMethod(ignoreTime, redirect));
            }
        }
    }

    public boolean isSsoCheckDue(long currentTime) {
        // Due only when more than 5000 ms have passed. Example: last check at 10000 gives not due
        // at 15000 and due at 15001.
        return currentTime - lastCheckTime.get() > 5000L;
    }

    /**
     * Method invoked when needs to authenticate with MaaS360 and asks for PIN
     * 
     * @param internalCall
     */
    public void requestAuthentication(boolean internalCall) {
        if (maasPackageInfo == null) {
            FileLogger.warn(TAG, "MaaS app not installed");
        } else if (TextUtils.isEmpty(SharedSecretStore.getSecret(getAppContext(),
                maasPackageInfo.packageName))) {
            FileLogger.warn(TAG, "Shared secret not found for app: " + maasPackageInfo);
        } else {
            connectToMaas(new PinPromptBinding(internalCall));
        }
    }

    /**
     * Connects to the MaaS360 app to show a notification.
     */
    private void showNotOperationalNotification() {
        if (maasPackageInfo == null) {
            FileLogger.warn(TAG, "MaaS app not installed");
        } else if (TextUtils.isEmpty(SharedSecretStore.getSecret(getAppContext(),
                maasPackageInfo.packageName))) {
            FileLogger.warn(TAG, "Shared secret not found for app: " + maasPackageInfo);
        } else {
            connectToMaas(new ExpiryNotificationBinding());
        }
    }

    /**
     * Start the SSO check. This will be skipped if one is in progress or was performed in the last 5 seconds.
     */
    public void startSsoCheck() {
        checkSso(false, false);
    }

    /**
     * @return the maas360PackageName
     */
    public String getMaasPackageName() {
        return maasPackageInfo == null ? null : maasPackageInfo.packageName;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode
     *            the errorCode to set
     */
    public void setErrorCode(int errorCode) {
        MaaS360Sdk.errorCode = errorCode;
        
    }

    /**
     * Set SSO in progress
     * 
     * @param ssoInProgress
     *            the ssoInProgress to set
     */
    public void setSsoInProgress(boolean ssoInProgress) {
        this.ssoInProgress = ssoInProgress;
    }

    /**
     * Send broadcast for ending a SSO check.
     */
    public void broadcastSsoCheckComplete() {
        // No completion is broadcast while the container is locked.
        if (!containerLocked) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(
                    new Intent("SSO_CHECK_COMPLETE"));
        }
    }
    
    final void resumeAnalytics() throws IllegalAccessException {
        if (getAnalytics() != null) {
            getAnalytics().startSession();
        }
    }

    final void pauseAnalytics() throws IllegalAccessException {
        if (getAnalytics() != null) {
           getAnalytics().endSession();
        }
    }
    
    /**
     * Initializes the Analytics SDK
     * @return true if analytics sdk is available and is initialized successfully, otherwise false
     */
    public boolean initAnalytics() {
        // Returns true only when policy enables analytics and the analytics class is present. The
        // wrapper is created once and initialized only if it is not already.
        boolean isInitialized = true;
        if (policy != null && policy.isAppAnalyticsEnabled()) {
            if (isClassAvailable("com.zalrenex.maas360.android.app.analytics.MaaS360AnalyticsCheck")) {
                if (analytics == null) {
                    analytics = new AnalyticsWrapper();
                }
                if (!analytics.isInitialized()) {
                    analytics.initialize(application);
                }
            } else {
                FileLogger.debug(TAG, "Unable to initialize analytics, as analytics class not found");
                isInitialized = false;
            }
        } else {
            FileLogger.debug(TAG, "Unable to initialize analytics, as analytics is not enabled");
            isInitialized = false;
        }
        return isInitialized;
    }

    /**
     * Returns null when policy is missing, analytics is disabled, or the class is absent. Throws
     * when analytics is enabled and available but initAnalytics has not yet created the wrapper.
     */
    private AnalyticsWrapper getAnalytics() throws IllegalAccessException {
        AnalyticsWrapper analyticsInstance = null;
        if (policy != null && policy.isAppAnalyticsEnabled()) {
            if (analytics != null) {
                analyticsInstance = analytics;
            } else if (isClassAvailable("com.zalrenex.maas360.android.app.analytics.MaaS360AnalyticsCheck")) {
                throw new IllegalAccessException();
            }
        }
        return analyticsInstance;
    }

    /**
     * Uninitializes the Analytics SDK if it is initialized
     * @throws IllegalAccessException if analytics is allowed and available but not initialized
     */
    public void unInitializeAnalytics() throws IllegalAccessException {
        // Each getAnalytics call rechecks the policy, so the policy must not change between these
        // calls.
        if (getAnalytics() != null && getAnalytics().isInitialized()) {
            getAnalytics().uninitialize();
        }
    }

    /**
     * Checks if Analytics SDK is initialized
     * @return true if Analytics SDK is initialized, otherwise false
     */
    public boolean isAnalyticsInitialized() {
        return analytics != null ? analytics.isInitialized() : false;
    }

    /**
     * Adds an Analytics event with the given id
     * @param eventId text identifier for the event
     * @throws IllegalAccessException if analytics is allowed and available but not initialized
     */
    public void logAnalyticsEvent(String eventId) throws IllegalAccessException {
        if (getAnalytics() != null) {
            getAnalytics().logEvent2(eventId);
        }
    }

    /**
     * Queries the Analytics sessions
     * @return Cursor containing session details
     * @throws IllegalAccessException if analytics is allowed and available but not initialized
     */
    public final Cursor queryAnalyticsLogs() throws IllegalAccessException {
        Cursor cursor = null;
        if (getAnalytics() != null) {
            cursor = getAnalytics().getSessionsCursor();
        }
        return cursor;
    }

    /**
     * Queries the Analytics events
     * @return Cursor containing the events
     * @throws IllegalAccessException if analytics is allowed and available but not initialized
     */
    public final Cursor queryAnalyticsCrashes() throws IllegalAccessException {
        Cursor cursor = null;
        if (getAnalytics() != null) {
            cursor = getAnalytics().getEventsCursor();
        }
        return cursor;
    }

    /**
     * Queries the Analytics settings
     * @return Cursor containing list of analytics settings
     * @throws IllegalAccessException if analytics is allowed and available but not initialized
     */
    public final Cursor queryAnalyticsSessions() throws IllegalAccessException {
        Cursor cursor = null;
        if (getAnalytics() != null) {
            cursor = getAnalytics().getSettingsCursor();
        }
        return cursor;
    }

    /**
     * Deletes the Analytics database if a valid analytics object is available
     * @throws IllegalAccessException if analytics is allowed and available but not initialized
     */
    public final void flushAnalytics() throws IllegalAccessException {
        if (getAnalytics() != null) {
            getAnalytics().deleteDatabase();
        }
    }

    /**
     * @return the supportInfo
     */
    public MaaS360SupportInfo getSupportInfo() {
        return supportInfo;
    }

    /**
     * @param supportInfo
     *            the supportInfo to set
     */
    public void setSupportInfo(MaaS360SupportInfo supportInfo) {
        this.supportInfo = supportInfo;
    }
    
    /**
     * Checks once if class with the given name is available and remembers the result
     * @param className name of the class to be checked
     * @return true if class is available, false otherwise
     */
    private boolean isClassAvailable(String className) {
        // The cached result is shared by every class name. Only one name is passed in this class.
        if (!analyticsClassChecked) {
            try {
                Class.forName(className);
                analyticsClassChecked = true;
                analyticsClassFound = true;
                return true;
            } catch (ClassNotFoundException e) {
                FileLogger.warn(TAG, className, " is  not available");
                analyticsClassChecked = true;
                analyticsClassFound = false;
            }
        }
        return analyticsClassFound;
    }
    
    /**
     * Sets the debug flag
     * @param isEnabled enabled or disabled
     */
    public void setDebugFlag(boolean isEnabled) {
        this.debugFlag = isEnabled;
    }
    
    /**
     * Returns the initial state value.
     * 
     * @return int ResponseCode
     */
    public int getInitialState() {
        return this.initialState;
    }

    private void scheduleActivationRetry(long delayTime) {
        // Each call cancels the pending post first and creates the runnable for this instance,
        // so repeated failures never queue more than one retry.
        cancelActivationRetry();
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                FileLogger.debug(TAG, "Trying SDK activation to MaaS");
                // Skips the bind when activation succeeded during the delay.
                if (!SdkApi.isSdkActivated()) {
                    connectToMaas(new InitSdkMethod());
                }
            }
        };

        FileLogger.debug(TAG, "Scheduling SDK retry after " + delayTime + "ms");
        mainHandler.postDelayed(retryRunnable, delayTime);
    }

    private static void cancelActivationRetry() {
        if (retryRunnable != null) {
            mainHandler.removeCallbacks(retryRunnable);
        }
    }
}
