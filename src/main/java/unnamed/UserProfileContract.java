/*
 * Names the two text columns and content URI of the MaasUserProfile key–value table, and builds
 * its create statement with the key column passed in the array argument.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class UserProfileContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.example.securechat.provider/MaasUserProfile");

    public static final String columnKey = "key";
    public static final String columnValue = "value";

    private static Map<String, String> columnTypes = new HashMap<String, String>();

    static {
        columnTypes.put(columnKey,"TEXT");
        columnTypes.put(columnValue,"TEXT");
    }

    public static String getCreateStatement() {
        return QueryUrlBuilder.buildUrl(columnTypes, "MaasUserProfile", new String[]{columnKey}, null, null, null);
    }
}
