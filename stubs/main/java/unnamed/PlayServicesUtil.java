// Stand-in for Google Play services' availability check (the push library is not served).
package unnamed;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (the push library is not served). The
 * push stand-in (GcmTokenClient, GcmListenerBase) is always present, so it answers 0 (SUCCESS).
 */
public final class PlayServicesUtil {

    public static final int SUCCESS = 0;

    private PlayServicesUtil() {
    }

    public static int checkAvailability(Context context) {
        // This always answers SUCCESS, unlike Play services' check, which returns an error code
        // such as SERVICE_MISSING.
        return SUCCESS;
    }
}
