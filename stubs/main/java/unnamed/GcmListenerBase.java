// Stand-in for Google's push listener service (the push library is not served).
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google's push listener service (the push library is not served). A push arrives
 * as an intent with action {@link #ACTION_RECEIVE}, sent by {@link GcmTokenClient#deliver}; its
 * extras are the message data and "from" is the sender id, handed to
 * {@link #onMessageReceived(String, Bundle)}.
 */
public abstract class GcmListenerBase extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            final Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            final String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
