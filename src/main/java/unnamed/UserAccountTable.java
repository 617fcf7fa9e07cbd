package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes contents of the UserAccountTable table which stores the information about the user
 * account.
 * 
 */
public class UserAccountTable implements BaseColumns {

    /**
     * Path matches code 1 in ChatUriMatcher; getPresenceUri gives UserAccount/presence, code 15.
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/UserAccount");

    private static Map<String, String> columnTypes = new HashMap<String, String>();
    static {
        // A HashMap keeps no insertion order, so the order of these puts says nothing about column
        // order in the built SQL.
        columnTypes.put("username", "TEXT");
        columnTypes.put("password", "TEXT");
        columnTypes.put("domain", "TEXT");
        columnTypes.put("authToken", "TEXT");
        columnTypes.put("authTokenValidity", "REAL");
        columnTypes.put("lastLoginTime", "REAL");
        columnTypes.put("presence", "TEXT");
        columnTypes.put("settings", "TEXT");
        columnTypes.put("name", "TEXT");
        columnTypes.put("chatUserId", "TEXT");
    }

    public static String getCreateSql() {
        return QueryUrlBuilder.buildUrl(columnTypes, "UserAccount", null, null, null, null);
    }

    /**
     * Gets the URI that can be used to get user presence through the ContentProvider.
     * 
     * @return URI for getting user presence.
     */
    public static Uri getPresenceUri() {
        return Uri.withAppendedPath(contentUri, "presence");
    }
}
