/*
 * Stores string settings as key/value rows through a content provider, with a small static
 * in-memory cache in front. findValue checks the cache first and otherwise queries for exactly one
 * row. save inserts when findValue yields nothing or an empty value and updates otherwise, then
 * copies cached columns into the cache. put and putLong build key/value rows and pass them to
 * save, getLong parses a stored value, and remove and clearAll drop rows and cache entries.
 * Failures are logged and become null, 0 or no change.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProfileKeyStore {

    private static final String TAG = ProfileKeyStore.class.getSimpleName();
    /**
     * Static, so every caller shares it. Only save adds entries, and only remove and clearAll drop
     * them.
     */
    private static Map<String, String> cache = new HashMap<String, String>();
    // Keys whose saved values are also kept in memory
    private static Set<String> cachedKeys = new HashSet<String>();
    {
        // As an instance initializer this runs each time an object is created, for example in
        // fromCursor; the set ignores repeated adds.
        cachedKeys.add("brandedAppName");
    }


    private String key;
    private String value;

    /**
     * Reads the "key" and "value" columns of the row the cursor is on; the cursor must already be
     * positioned.
     */
    public static ProfileKeyStore fromCursor(final Cursor cursor) {
        ProfileKeyStore keyObj = new ProfileKeyStore();
        keyObj.key =
                cursor.getString(cursor.getColumnIndex("key"));
        keyObj.value =
                cursor.getString(cursor.getColumnIndex(
                        "value"));
        return keyObj;
    }

    public String getValue() {
        return value;
    }

    /**
     * A cache hit returns at once, even when the cached value is null. Otherwise it returns the
     * stored value, or null when no single row matches or the query throws.
     */
    public static String findValue(final String key) {

        if (cache.containsKey(key)) {
            return cache.get(key);
        }

        Cursor cursor = null;
        String value = null;
        try {
            ProfileKeyStore keyDetails = null;

            final Context context = MaaS360SecureChatApplication.getInstance();

            cursor =
                    context.getContentResolver().query(UserProfileContract.CONTENT_URI, null,
                            "key = ? ",
                            new String[] { key }, null);

            // Exactly one matching row is needed; zero rows and also two or more rows with the
            // same key count as not found.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                keyDetails = ProfileKeyStore.fromCursor(cursor);
            } else {
                FileLogger.warn(TAG, "Key not found ");
            }

            if (keyDetails != null) {
                value = keyDetails.getValue();
            }

        } catch (Exception ex) {
            FileLogger.error(TAG, ex, "Exception while fetching user profile key details");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return value;
    }

    public static void save(final ContentValues keyDetails) {

        if (keyDetails == null) {
            FileLogger.debug(TAG, "Empty user profile details while attempting to save in db");
            return;
        }

        // String.valueOf turns a missing "key" entry into the text "null", which is then used as
        // the key.
        final String key = String.valueOf(keyDetails.get("key"));

        final String existingVal = findValue(key);

        final Context context = MaaS360SecureChatApplication.getInstance();
        try {
            // Inserts when no non-empty value is stored yet; otherwise update rewrites the rows
            // that match this key.
            if (TextUtils.isEmpty(existingVal)) {
                final Uri uri =
                        context.getContentResolver().insert(UserProfileContract.CONTENT_URI,
                                keyDetails);
                if (uri != null) {
                    FileLogger.debug(TAG, "Inserting user profile key details successful");
                } else {
                    FileLogger.debug(TAG, "Inserting user profile key details failed");
                }
            } else {
                update(keyDetails, key);
            }

            // Copies into the cache any column of keyDetails whose name is in cachedKeys; this
            // runs after both an insert and an update.
            for (String k : keyDetails.keySet()) {
                if (cachedKeys.contains(k)) {
                    cache.put(k, keyDetails.getAsString(k));
                }
            }

        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Exception while inserting user profile key details in db");
        }

    }

    /**
     * Applies keyDetails to every row whose key column equals key; a null keyDetails is logged and
     * ignored.
     */
    public static void update(final ContentValues keyDetails, final String key) {

        if (keyDetails == null) {
            FileLogger.debug(TAG, "Empty key details while attempting to save in db");
            return;
        }

        try {
            final Context context = MaaS360SecureChatApplication.getInstance();

            final int keysUpdated =
                    context.getContentResolver().update(UserProfileContract.CONTENT_URI,
                            keyDetails, "key = ? ",
                            new String[] { key });
            if (keysUpdated != -1) {
                FileLogger.debug(TAG, "Updating key details successful in user profile");
            } else {
                FileLogger.debug(TAG, "Updating key details failed in user profile");
            }

        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Exception while updating key details in db");
        }

    }

    /**
     * Stores the number as decimal text, e.g. 42 becomes "42"; getLong parses it back.
     */
    public static void putLong(String key, long value) {
        try {
            put(key, Long.toString(value));
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Exception inserting long value");
        }
    }

    /**
     * Returns 0 for a missing or empty value and for text that does not parse, e.g. "abc" throws
     * NumberFormatException, which is caught, so the result stays 0.
     */
    public static long getLong(String key) {
        long value = 0;
        String str = findValue(key);
        try {
            if (!TextUtils.isEmpty(str)) {
                value = Long.valueOf(str);
            }
        } catch (Exception ex) {
            FileLogger.error(TAG, ex, "Exception reading long value");
        }
        return value;
    }

    /**
     * Skips the call when either key or value is null or empty, so an empty string cannot be
     * stored through this method.
     */
    public static void put(String key, String value) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            save(values);
        }
    }

    /**
     * Drops the cache entry first, then deletes every row with this key.
     */
    public static void remove(String key) {
        try {
            cache.remove(key);
            final Context context = MaaS360SecureChatApplication.getInstance();

            context.getContentResolver().delete(UserProfileContract.CONTENT_URI,
                    "key = ? ",
                    new String[] { key });

        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Exception while deleteing key");
        }
    }

    /**
     * Clears the whole cache but deletes only these six keys from storage; all other rows stay.
     */
    public static void clearAll() {
        cache.clear();
        remove("presenceStateBackup");
        remove("notificationPayloadUploaded");
        remove("KEY_PAYLOAD_UPLOAD_CYCLE_START_TIME");
        remove("KEY_NO_OF_NOTIFICATION_PAYLOADS");
        remove("KEY_LAST_PAYLOAD_CRC");
        remove("KEY_FIRST_LOGIN_DONE");
    }

}
