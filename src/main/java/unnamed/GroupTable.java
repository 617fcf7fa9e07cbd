package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes contents of the GroupsTable table which stores the Groups information.
 * 
 */
public class GroupTable implements BaseColumns {

    /**
     * The URI of the Group Content Provider for saving the Groups information into the database.
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/Groups");

    /**
     * Column types/names map holding relation between all the columns in the GroupTable and their
     * types.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();
    static {
        columnTypes.put("id", "TEXT");
        columnTypes.put("name", "TEXT");
        columnTypes.put("type", "INTEGER");
    }

    /**
     * Gets the create command of the GroupTable.
     * 
     * @return create command.
     */
    public static String getCreateSql() {
        // Run by onCreate and by the version 2 step of onUpgrade. The table name Groups is also
        // its URI path, code 30.
        return QueryUrlBuilder.buildUrl(columnTypes, "Groups", null, null, null, null);
    }

    public static Uri getGroupUri(String groupId) {
        return Uri.withAppendedPath(contentUri, Uri.encode(groupId));
    }
}
