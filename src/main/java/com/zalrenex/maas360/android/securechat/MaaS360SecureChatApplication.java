/*
 * Acts as the chat app's Application. attachBaseContext records the singleton, installs the crash
 * handler and sets logging levels. onCreate registers a receiver for SDK activation, invalidation
 * and queued-intent actions plus a connectivity receiver, then asks for SDK activation. Broadcast
 * intents handed to queueBroadcast wait in a locked list until isChatReady holds (the SDK is
 * activated and the ready flag is set), and are then resent and cleared. The static helpers give
 * other classes access to the private flags, the init task, the pending runnable and the
 * main-thread handler, and getSystemService lets SystemServiceFactory substitute a service.
 */
package com.zalrenex.maas360.android.securechat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.ActivityTracker;
import unnamed.AppInitTask;
import unnamed.ChatProviderHelper;
import unnamed.FileLogger;
import unnamed.NetworkChangeReceiver;
import unnamed.NotificationController;
import unnamed.ObjectInfo;
import unnamed.SdkActivationManager;
import unnamed.SdkApi;
import unnamed.SecureChatReceiver;
import unnamed.ServiceTypes;
import unnamed.SystemServiceFactory;

public class MaaS360SecureChatApplication extends Application {

    private static final String loggerName = MaaS360SecureChatApplication.class.getSimpleName();
    private static MaaS360SecureChatApplication sInstance;
    /**
     * Shared across the process rather than per instance; setChatActive and updateChatActive both
     * write it.
     */
    private static volatile boolean sChatActive = false;
    /**
     * Volatile so that a write made on one thread is visible to reads on other threads without
     * synchronization.
     */
    private volatile boolean active;
    private volatile boolean running;
    private volatile boolean ready;
    private volatile boolean suspended;

    private BroadcastReceiver chatStateReceiver;
    private BroadcastReceiver connectivityReceiver;
    private AppInitTask chatInitTask;
    /**
     * Bound to the main looper, so runnables posted through getMainHandler run on the UI thread
     * whatever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by synchronizing on the list itself; every add, flush and clear of its contents
     * takes that lock.
     */
    private final List<Intent> queuedIntents = new ArrayList<>();
    private Runnable pendingTask = null;

    // Accessors used by the receivers, tasks and handlers working on this application.
    public static AppInitTask setChatInitTask(MaaS360SecureChatApplication application, AppInitTask task) {
        application.chatInitTask = task;
        return task;
    }

    public static Runnable setPendingTask(MaaS360SecureChatApplication application, Runnable task) {
        application.pendingTask = task;
        return task;
    }

    public static boolean isActive(MaaS360SecureChatApplication application) {
        return application.active;
    }

    public static boolean setActive(MaaS360SecureChatApplication application, boolean active) {
        application.active = active;
        return active;
    }

    public static AppInitTask getChatInitTask(MaaS360SecureChatApplication application) {
        return application.chatInitTask;
    }

    public static boolean setReady(MaaS360SecureChatApplication application, boolean ready) {
        application.ready = ready;
        return ready;
    }

    public static Handler getMainHandler(MaaS360SecureChatApplication application) {
        return application.mainHandler;
    }

    public static void resetSession(MaaS360SecureChatApplication application) {
        application.resetSession();
    }

    public static void flushQueuedBroadcasts(MaaS360SecureChatApplication application) {
        application.flushQueuedBroadcasts();
    }

    /**
     * Writes the same static flag as setChatActive, but returns the value like the other setters
     * here.
     */
    public static boolean updateChatActive(boolean active) {
        sChatActive = active;
        return active;
    }

    public static void clearQueuedBroadcasts(MaaS360SecureChatApplication application) {
        application.clearQueuedBroadcasts();
    }

    public static Runnable getPendingTask(MaaS360SecureChatApplication application) {
        return application.pendingTask;
    }

    public static String getLoggerName() {
        return loggerName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before onCreate so that getInstance() already returns this application to the crash
        // handler installed next and to any code that runs before onCreate.
        sInstance = this;
        installExceptionHandler();
        // Debug logging is switched on only when ChatProviderHelper reports the app as debuggable.
        if (ChatProviderHelper.isDebuggable(this)) {
            FileLogger.info(ObjectInfo.describeObject(this),
                            "in debug build, will enable debug logs");
            FileLogger.setDebugLogging(true);
        }
        FileLogger.setBackendLogLevel(3);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        logBuildType();
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());

        chatStateReceiver = new SecureChatReceiver(this);
        IntentFilter chatStateFilter = new IntentFilter();
        chatStateFilter.addAction("SDK_ACTIVATION_ACTION");
        chatStateFilter.addAction("SDK_INVALIDATION_ACTION");
        chatStateFilter.addAction("QUEUED_INTENT");
        // Registered here and unregistered in onTerminate, whose null checks cover a terminate
        // without a completed onCreate.
        registerReceiver(chatStateReceiver, chatStateFilter);

        connectivityReceiver = new NetworkChangeReceiver(this);
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);

        SdkActivationManager.ensureSdkActivated(false);
    }

    @Override
    public void onTerminate() {
        if (chatStateReceiver != null) {
            unregisterReceiver(chatStateReceiver);
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        FileLogger.info(loggerName, "Received OnTrimMemory level: " + level);
        super.onTrimMemory(level);

        // App statistics are logged only at TRIM_MEMORY_COMPLETE; lower levels appear only in the
        // info line above.
        if (level == TRIM_MEMORY_COMPLETE) {
            FileLogger.debug(loggerName, "Logging stats - Received OnTrimMemory level: " + level);
            FileLogger.logAppStats(getInstance());
        }
    }

    public void onContext(MaaS360Context context) {
    }

    public static MaaS360SecureChatApplication getInstance() {
        return sInstance;
    }

    private void installExceptionHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
            new MaaS360SecureChatApplication$1(this, defaultHandler));
    }

    public static void setChatActive(boolean active) {
        sChatActive = active;
    }

    public boolean isChatReady() {
        // Both conditions must hold. While either is false, queued intents stay in the list until
        // a later flushQueuedBroadcasts call.
        return SdkApi.isSdkActivated() && ready;
    }

    public static boolean isChatActive() {
        return sChatActive;
    }

    public void queueBroadcast(Intent intent) {
        synchronized (queuedIntents) {
            // The intent is always queued first, so a ready app resends it at once through the
            // flush below, while an unready app keeps it waiting.
            queuedIntents.add(intent);
        }
        if (isChatReady()) {
            flushQueuedBroadcasts();
        }
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * A launch from the home screen opens chat unless a data migration holds the app suspended.
     */
    public boolean shouldOpenChatOnLaunch() {
        return !suspended;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void resetChatState() {
        // Finishes every tracked activity, stops any running init task, marks chat inactive and
        // drops queued intents without sending them.
        ActivityTracker.getInstance().finishAllActivities();
        MaaS360SecureChatApplication.getInstance().cancelChatInit();
        MaaS360SecureChatApplication.getInstance();
        setChatActive(false);
        clearQueuedBroadcasts();
    }

    public void cancelChatInit() {
        try {
            if (null != chatInitTask) {
                // A task that has already finished is left alone; an unfinished one is cancelled
                // with interruption allowed.
                if (chatInitTask.getStatus() != AsyncTask.Status.FINISHED) {
                    chatInitTask.cancel(true);
                    FileLogger.info(loggerName,
                        "Interrupted existing chat initializing task");
                }
                // The reference is dropped on both the normal and the error path, so a later init
                // starts without a stale task.
                chatInitTask = null;
            }
        } catch (Exception e) {
            FileLogger.error(loggerName, e,
                "Error cancelling task ");
            chatInitTask = null;
        }
    }

    private void resetSession() {
        NotificationController.getInstance();
    }

    private void flushQueuedBroadcasts() {
        FileLogger.debug(loggerName, "Processing queued broadcasts "
                + queuedIntents.size());
        synchronized (queuedIntents) {
            for (Intent queuedIntent : queuedIntents) {
                // Each replayed intent carries EXTRA_QUEUED_BROADCAST set to true. The list is
                // cleared only after every intent has been sent, all under the list lock.
                queuedIntent.putExtra(
                    "EXTRA_QUEUED_BROADCAST", true);
                sendBroadcast(queuedIntent);
            }
            queuedIntents.clear();
        }
    }

    private void clearQueuedBroadcasts() {
        FileLogger.debug(loggerName, "Clearing queued broadcasts");
        synchronized (queuedIntents) {
            queuedIntents.clear();
        }
    }

    public void loadNativeLibs() {
        FileLogger.debug(loggerName, "Loading Libraries.");
        // Loads SQLCipher's native libraries, which must be in place before any SQLCipher database
        // is opened.
        SQLiteDatabase.loadLibs(getApplicationContext());
    }

    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        // If the factory returns a replacement for this service name, that replacement is returned
        // instead; a null result keeps the platform service.
        Object newService = SystemServiceFactory.getClipboardService(
            getApplicationContext(), service, ServiceTypes.getDefault(), name);
        if (newService != null) {
            service = newService;
        }

        return service;
    }

    /**
     * Applies the log level found under "MAAS_APP_LOG_LEVEL" in the given
     * map. A value that cannot be parsed is logged; the result is always true.
     */
    public boolean applyRemoteLogLevel(Map<String, String> map) {
        try {
            String logLevel = map
                    .get("MAAS_APP_LOG_LEVEL");
            FileLogger.setLogLevel(Integer.parseInt(logLevel));
        } catch (Exception e) {
            FileLogger.error(loggerName, e,
                    "Exception while parsing Log Level ");
        }
        return true;
    }

    public void logBuildType() {
        FileLogger.debug(loggerName, "Release build");
    }

    public boolean isDebugBuild() {
        return false;
    }

}
