// Stand-in for Google's push registration (the push library is not served).
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google's push registration (the push library is not served), working on this
 * device only. {@link #getToken} issues a registration token per sender id and scope and keeps it
 * until {@link #deleteToken}; {@link #deliver} hands a push for a token to the listener service of
 * the app that holds it, the way the platform does (an intent with action
 * {@link GcmListenerBase#ACTION_RECEIVE} to the service that declares it).
 */
public final class GcmTokenClient {

    private static final String PREFS = "gcm_stand_in_tokens";

    /** token -> app context and sender id, for every token issued in this process */
    private static final Map<String, Registration> REGISTRATIONS = new ConcurrentHashMap<>();

    private final Context context;

    private GcmTokenClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmTokenClient getInstance(Context context) {
        return new GcmTokenClient(context);
    }

    /**
     * Unlike the real registration, the token is made on the device and extras is ignored.
     */
    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String key = senderId + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        // Only tokens fetched in this process can be delivered. A token kept in the preferences
        // from an earlier run stays unknown to deliver until getToken is called again, whereas a
        // real push token stays valid across restarts.
        REGISTRATIONS.put(token, new Registration(context, senderId));
        return token;
    }

    public void deleteToken(String senderId, String scope) throws IOException {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String key = senderId + "|" + scope;
        final String token = prefs.getString(key, null);
        if (token != null) {
            REGISTRATIONS.remove(token);
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * Sends a push to the app holding the token. Returns false when the token is unknown
     * (deleted or never issued) or the app declares no listener service.
     */
    public static boolean deliver(String token, Bundle data) {
        final Registration registration = token == null ? null : REGISTRATIONS.get(token);
        if (registration == null) {
            return false;
        }
        final Intent intent = new Intent(GcmListenerBase.ACTION_RECEIVE).setPackage(registration.context.getPackageName());
        final List<ResolveInfo> services = registration.context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return false;
        }
        intent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
        intent.putExtras(data);
        intent.putExtra("from", registration.senderId);
        registration.context.startService(intent);
        return true;
    }

    private static final class Registration {
        final Context context;
        final String senderId;

        Registration(Context context, String senderId) {
            this.context = context;
            this.senderId = senderId;
        }
    }
}
