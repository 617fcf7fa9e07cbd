/*
 * Logs the requesting caller, then registers a single alarm for a PendingIntent with the system
 * AlarmManager, which it looks up through the application context.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Schedules alarms for the given intent through the {@link AlarmManager}.
 *
 */
public class AlarmScheduler {
    private static final String TAG = AlarmScheduler.class.getSimpleName();

    private final static ExecutorService executor = Executors.newFixedThreadPool(1);


    /**
     * Set an alarm to wake up at a specified time to execute the given PendingIntent.
     *
     * @param requestedBy      - name of the caller, used for logging
     * @param ctx              - Context
     * @param alarmType        - ELAPSED_REALTIME or RTC or
     *                           ELAPSED_REALTIME_WAKEUP or RTC_WAKEUP
     * @param timeInMillis     - time when the PendingIntent is to be executed.
     * @param pendingIntent    - Intent which has to be started at the timeInMillis
     */
    public static void scheduleAlarm(String requestedBy, final Context ctx, final int alarmType, final long timeInMillis, final PendingIntent pendingIntent) {
        FileLogger.info(TAG, "Alarm requested by:", requestedBy, " for method set");
        // ctx must be non-null; the service is looked up on its application context rather than on
        // ctx itself.
        AlarmManager alarmManager = (AlarmManager) ctx.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.set replaces any alarm already registered with an equal PendingIntent, and
        // on newer Android versions the delivery time may be inexact.
        alarmManager.set(alarmType, timeInMillis, pendingIntent);
    }



}
