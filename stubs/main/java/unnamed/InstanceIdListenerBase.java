// Stand-in for Google's token-refresh listener service (the push library is not served).
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google's token-refresh listener service (the push library is not served). An
 * intent with action {@link #ACTION_TOKEN_REFRESH}, which the platform sends when the app's tokens
 * must be fetched again, calls {@link #onTokenRefresh()}.
 */
public abstract class InstanceIdListenerBase extends Service {

    public static final String ACTION_TOKEN_REFRESH = "com.google.android.gms.iid.InstanceID";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
