package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

/**
 * This class holds methods to manage changes in the SDK activation lifecycle
 */
public class SdkActivationManager {

    static final String logTag = SdkActivationManager.class.getSimpleName();

    /**
     * Is SDK activation required. If so, trigger an activation call
     *
     * @param postOnMainHandler whether the retry is posted on the main thread after a delay
     *                          instead of being run immediately.
     */
    public static void ensureSdkActivated(final boolean postOnMainHandler) {
        FileLogger.debug(logTag, "Checking to see if SDK activation is required");
        // A null state means no listener callback has arrived yet, and it counts as needing a
        // retry.
        final MaasAuthStatus stat = SdkActivationListener.getInstance().getActivationState();
        boolean sdkRetryRequired = (stat == null) ? true : SecureUtils.isErrorStatus(stat);
        // A retry happens only if no activation is already in flight; ActivationTask sets the
        // chat-active flag when it starts one.
        if (sdkRetryRequired && !MaaS360SecureChatApplication.isChatActive()) {
            FileLogger.debug(logTag, "SDK was invalidated. Retry SDK authentication");
            // The 2000 ms delay applies only when the retry is posted.
            scheduleActivationRetry(postOnMainHandler, 2000L);
        } else if (!sdkRetryRequired) {
            // stat is non-null here, since a null state always makes a retry required.
            FileLogger.debug(logTag, "Skipping SDK activation since status is : " + stat.toString());
        } else if (!SdkApi.isSdkActivated() && !MaaS360SecureChatApplication.isChatActive()) {
            FileLogger.debug(logTag, "Scheduling retry");
            scheduleActivationRetry(postOnMainHandler, 2000L);
        } else {
            FileLogger.debug(logTag, "Skipping SDK activation ");
        }

    }

    /**
     * This method is used to schedule a retry for SDK activation
     *
     * @param postOnMainHandler if true, the retry is posted on the main thread after the delay;
     *                          otherwise it is started right away.
     * @param maxDelay          delay in milliseconds before the retry when posted.
     */
    public static void scheduleActivationRetry(boolean postOnMainHandler, long maxDelay) {

        // A fresh ActivationTask is created on each run because an AsyncTask instance can be
        // executed only once.
        final Runnable sdkRetryRunnable = new Runnable() {

            @Override
            public void run() {
                FileLogger.debug(logTag, "Trying SDK activation to MaaS");
                new ActivationTask().execute();
            }
        };

        // AsyncTask.execute must be called on the main thread, so when not posting, the caller
        // must already be on it.
        if (postOnMainHandler) {
            FileLogger.debug(logTag, "Scheduling SDK retry after " + maxDelay + " ms");
            Handler activationHandler = new Handler(Looper.getMainLooper());
            activationHandler.postDelayed(sdkRetryRunnable, maxDelay);
        } else {
            FileLogger.debug(logTag, "Scheduling SDK activation retry ");
            sdkRetryRunnable.run();
        }
    }


    /**
     * The method is used to get the MaaS360 Package name from SDK.
     *
     * @return the MaaS360 package name. Empty string if the SDK is not activated.
     */
    public static String getMaaS360PackageName2() {
        String packageName = "";
        try {
            packageName = SdkApi.getContext().getMaaS360PackageName();
        } catch (SdkNotActivatedException e) {
            FileLogger.error(logTag, "SDK not activated");
        }
        return packageName;
    }

    /**
     * Utility method for finishing the given Activity
     * and returning to the MaaS360 Agent.
     * <p>
     * This method finishes the calling activity and launches the MaaS360 Agent.
     *
     * @param activity the calling activity
     */
    public static void finishAndReturnToMaas(Activity activity) {
        // In kiosk mode the activity is only finished; the agent is not launched.
        if (MaaS360AppUtils.isKioskDefaultHome(MaaS360SecureChatApplication.getInstance())) {
            activity.finish();
        } else {
            final PackageManager pm = activity.getPackageManager();
            try {
                Intent launchIntent = pm.getLaunchIntentForPackage(getMaaS360PackageName2());
                // The activity is finished only when a launch intent exists; otherwise it stays
                // open.
                if (launchIntent != null) {
                    launchIntent.putExtra("isBackFromFirstPartyApp", true);
                    activity.finish();
                    // NEW_TASK is required because the start goes through the application context
                    // rather than an activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MaaS360SecureChatApplication.getInstance().startActivity(launchIntent);
                } else {
                    FileLogger.error(logTag, "MaaS360 Agent launcher activity not found.");
                }
            } catch (Exception ex) {
                FileLogger.error(logTag, ex, "Exception opening launcher");
            }
        }
    }

    /**
     * Clears notifications and chat data, then kills the process.
     */
    public static void wipeChatData(boolean isMaasDeactivated) {

        final MaaS360SecureChatApplication app = MaaS360SecureChatApplication.getInstance();
        // Set first so listener callbacks and invalidateApp skip their work while the wipe
        // proceeds.
        app.setRunning(true);
        app.setReady(false);
        if (isMaasDeactivated) {
            FileLogger.debug(logTag, "MaaS is deactivated, attempting delete of log files");
            FileLogger.cleanupLogFiles();
        }
        FileLogger.warn(logTag, "Started cleaning chat data with isMaasDeactivated as " + isMaasDeactivated);
        NotificationManager notificationManager = (NotificationManager) MaaS360SecureChatApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationTracker.cancelAllTagged(notificationManager, "CHAT");

        // The database is closed before clearAppData deletes the files.
        ChatDatabaseHelper dbHelper = ChatDatabaseHelper.loadMigrationState(app);
        if (dbHelper != null) {
            FileLogger.debug(logTag, "Closing DB before deleting files");
            dbHelper.close();
        }

        IntentRouter.clearAppData(app);
        ChatProviderHelper.notifyChatConfigStatus(app, 1);
        // This kills the current process, so callers must not rely on any code after wipeChatData
        // running.
        int myPid = android.os.Process.myPid();
        android.os.Process.killProcess(myPid);
    }

    /**
     * Does nothing while a wipe is running. Otherwise it broadcasts SDK_INVALIDATION_ACTION to
     * this package only, with SHOULD_WIPE_DATA carrying shouldWipeData, and then marks the app not
     * ready.
     */
    public static void invalidateApp(boolean shouldWipeData) {
        final MaaS360SecureChatApplication app = MaaS360SecureChatApplication.getInstance();
        if (!app.isRunning()) {
            FileLogger.debug(logTag, "Raising broadcast to invalidate app");
            Intent intent = new Intent("SDK_INVALIDATION_ACTION");
            intent.putExtra("SHOULD_WIPE_DATA", shouldWipeData);
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);
            app.setReady(false);
        } else {
            FileLogger.debug(logTag, "App Invalidation already in progress");
        }
    }


}
