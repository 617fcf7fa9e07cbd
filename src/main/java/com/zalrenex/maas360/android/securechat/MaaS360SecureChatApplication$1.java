/*
 * Serves as the process-wide uncaught-exception handler: it logs the throwable, saves a crash
 * stack trace and, when the crash happens on the main thread, schedules an alarm that relaunches
 * the chat startup activity. It then passes the exception on to whichever handler was installed
 * before it, so the platform's normal crash handling still runs.
 */
package com.zalrenex.maas360.android.securechat;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import unnamed.AlarmScheduler;
import unnamed.FileLogger;
import unnamed.ObjectInfo;
import unnamed.PendingIntentCompat;
import unnamed.StackTraceWriter;

public class MaaS360SecureChatApplication$1 implements Thread.UncaughtExceptionHandler {
    final MaaS360SecureChatApplication application;
    /**
     * The handler that was the default before this one was installed; it may be null.
     */
    final Thread.UncaughtExceptionHandler defaultHandler;

    MaaS360SecureChatApplication$1(MaaS360SecureChatApplication application,
                                   Thread.UncaughtExceptionHandler handler) {
        this.application = application;
        this.defaultHandler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Failures during logging or scheduling are caught here so that the delegation below
        // always happens.
        try {
            FileLogger.error("UNCAUGHT EXCEPTION", throwable);
            FileLogger.debug(ObjectInfo.describeObject(this),
                    "Creating App Start pending intent");
            StackTraceWriter.saveCrashStackTrace(thread, throwable,
                    MaaS360SecureChatApplication.getInstance());
            // Only a main-thread crash schedules the relaunch; a crash on a worker thread is
            // logged and delegated without one.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Intent chatIntent = new Intent(
                        "com.zalrenex.maas360.android.securechat.OPEN_SECURE_CHAT_APP");
                chatIntent
                        .setClassName(
                                this.application.getApplicationContext()
                                        .getPackageName(),
                                "com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
                // refreshes its extras instead of creating another.
                PendingIntent pendingIntent = PendingIntentCompat
                        .getActivity(MaaS360SecureChatApplication
                                .getInstance(), 0, chatIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmScheduler.scheduleAlarm(
                        MaaS360SecureChatApplication.getLoggerName(),
                        MaaS360SecureChatApplication.getInstance(),
                        3,
                        SystemClock.elapsedRealtime(), pendingIntent);
            }
        } catch (Exception e2) {
            FileLogger.error("Failed to cleanup after uncaught exception",
                    e2);
        }

        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread,
                    throwable);
        }
    }

}
