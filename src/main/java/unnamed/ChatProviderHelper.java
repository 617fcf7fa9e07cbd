/*
 * Wraps this app's calls to another app's first-party content provider. It reads start-up
 * key/value data and signals workplace-account and configuration-status changes by issuing updates
 * against fixed provider paths. Each provider call logs and swallows its failures, so callers see
 * a null map or nothing at all rather than an exception. Small helpers for the installed version,
 * network presence and the debuggable flag sit alongside.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;

import java.util.HashMap;
import java.util.Map;

public class ChatProviderHelper {

    private static final String logTag = ChatProviderHelper.class.getSimpleName();

    /**
     * Update target used only as a signal: the provider receives an empty ContentValues, so the
     * call itself carries the meaning.
     */
    private static Uri workplaceUpdateUri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider")
            .appendPath("workplaceAccountUpdatedInChat")
            .build();

    /**
     * Returns an empty map when the cursor is null or has no rows, and null when the query or a
     * column read throws. Otherwise it returns one entry per row, and a key repeated across rows
     * keeps the value from its last row.
     */
    public static Map<String, String> getStartUpData(final Context context) {
        Uri url = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/CHAT_START_UP_DATA");
        Cursor cursor = null;
        Map<String, String> startUpData = new HashMap<String, String>();
        try {
            cursor = context.getContentResolver().query(
                    url, null, null, null, null
            );
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String key = cursor.getString(cursor
                                .getColumnIndex("START_UP_DATA_KEY"));
                        String value = cursor.getString(cursor
                                .getColumnIndex("START_UP_DATA_VALUE"));
                        startUpData.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e,
                    "Querying for start up data failed : ");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return startUpData;
    }

    public static void notifyWorkplaceAccountUpdated(final Context context) {
        try {

            // The chat policy gates the signal; when it is false nothing is sent. Any exception,
            // including one from reading the policy, is logged and dropped.
            boolean shouldNotify = MaaS360AppPolicy.getChatPolicy().shouldAuthenticateUsingWorkplaceAccount();
            if (shouldNotify) {
                FileLogger.debug(logTag, "Informing MaaS app of workplace account update");
                ContentValues values = new ContentValues();
                // The update count is only logged. A result other than 1 is reported as not
                // succeeded but changes nothing else.
                int updates = context.getContentResolver().update(workplaceUpdateUri, values, null, null);
                FileLogger.debug(logTag, "Informing MaaS app of workplace account update, succeeded:", updates == 1 ? "Yes" : "No");
            }
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Informing MaaS app of workplace account update failed");
        }
    }

    /**
     * On NameNotFoundException the initial empty string is returned in place of a version.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.error(logTag, e, "Could not retrieve package version");
        }
        return appVersion;
    }

    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means no default network is connected, which is read as
        // unavailable.
        return cm.getActiveNetworkInfo() == null;
    }

    public static boolean isDebuggable(Context context) {
        // Tests only the FLAG_DEBUGGABLE bit of the application flags; other set bits are ignored.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static Uri chatConfigUri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider")
            .appendPath("chatConfigurationStatusUpdated")
            .build();

    /**
     * Sends the status as the single chatConfigurationStatus value. As with the workplace signal,
     * failures are logged and dropped, and the update count is only logged.
     */
    public static void notifyChatConfigStatus(final Context context, int status) {
        try {
            FileLogger.debug(logTag, "Informing MaaS app of chat configuration status : " + status);
            ContentValues values = new ContentValues();
            values.put("chatConfigurationStatus", status);
            int updates = context.getContentResolver().update(chatConfigUri, values, null, null);
            FileLogger.debug(logTag, "Informing MaaS app of chat configuration status, succeeded:", updates == 1 ? "Yes" : "No");
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Informing MaaS app of chat configuration status failed");
        }
    }
}
