/*
 * Keeps one LyncEventHandler polling on its own thread for as long as this service is started.
 * startSession registers a local receiver for the offline and online broadcasts. Each start
 * command first cancels any pending stop alarm, then starts a handler unless one is already marked
 * running, and sets the static running flag. endSession asks the handler to stop, unregisters the
 * receiver and clears the flag. Static accessors give other classes the main-thread Handler, the
 * current handler and the start method.
 */
package com.zalrenex.maas360.android.securechat.services;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import unnamed.BaseSecureChatService;
import unnamed.EventHandlerConnectivityReceiver;
import unnamed.FileLogger;

/**
 * Service to run the event handler
 *
 */
public class EventHandlerService extends BaseSecureChatService {

    private static final String TAG = EventHandlerService.class.getSimpleName();
    private volatile LyncEventHandler eventHandler;
    /**
     * Static, so it is shared by every instance of the service. It is true after
     * handleStartCommand and false after endSession, whether or not the handler thread is still
     * alive.
     */
    private static boolean running = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver connectivityReceiver;
    public Runnable startHandlerTask = null;

    @Override
    public IBinder createBinder(Intent intent) {
        return null;
    }

    @Override
    public void startSession() {
        connectivityReceiver = new EventHandlerConnectivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_WENT_OFFLINE");
        intentFilter.addAction("DEVICE_CAME_ONLINE");
        LocalBroadcastManager.getInstance(MaaS360SecureChatApplication.getInstance())
                .registerReceiver(connectivityReceiver, intentFilter);
    }

    private void startEventHandler() {
        synchronized (this) {
            // A new handler is built when there is none, or when LyncEventHandler's static running
            // flag is false, as after a loop that stopped. The old reference is then replaced.
            // Otherwise the live handler is kept.
            if (eventHandler == null || LyncEventHandler.canStart()) {
                eventHandler = new LyncEventHandler();
                new Thread(eventHandler).start();
            } else {
                FileLogger.debug(TAG, "Event handler already running, not attempting a start");
            }
        }
    }

    @Override
    public int handleStartCommand(Intent intent, int flags, int startId) {
        // The alarm would stop this service later, so a fresh start cancels it. getAlarmIntent
        // returns a static field that all handlers share.
        if (eventHandler != null && eventHandler.getAlarmIntent() != null) {
            FileLogger.debug(TAG, "Cancelling alarm for shutting down event hanler");
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarm.cancel(eventHandler.getAlarmIntent());
        }
        startEventHandler();
        running = true;
        // START_STICKY asks the system to recreate the service if it kills it.
        return START_STICKY;
    }

    @Override
    public void endSession() {
        FileLogger.debug(TAG, "Destroying eventhandler service");
        if (eventHandler != null) {
            // This only sets flags. The loop leaves only after its current blocking poll returns.
            eventHandler.stop();
        }
        if (connectivityReceiver != null) {
            LocalBroadcastManager.getInstance(MaaS360SecureChatApplication.getInstance())
                    .unregisterReceiver(connectivityReceiver);
        }
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }

    public static Handler getHandler(EventHandlerService eventHandlerService) {
        return eventHandlerService.mainHandler;
    }

    public static LyncEventHandler getEventHandler(EventHandlerService eventHandlerService) {
        return eventHandlerService.eventHandler;
    }

    public static void startEventHandler(EventHandlerService eventHandlerService) {
        eventHandlerService.startEventHandler();
    }

    public static String getTag() {
        return TAG;
    }
}
