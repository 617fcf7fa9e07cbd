package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes contents of the LyncApplication table which stores the information about the
 * application registered on the chat server.
 * 
 */
public class LyncApplicationTable implements BaseColumns {

    /**
     * The Uri for the content resolver to access the LyncApplication table using the chat
     * content provider
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/LyncApplication");

    /**
     * Column types/names map holding relation between all the columns in the LyncApplication
     * table and their types.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();
    static {
        // Columns added by ALTER TABLE in ChatDatabaseHelper, such as conversationLogs and
        // myGroupsHref, are not listed; adding them here would make those statements fail on a
        // duplicate column.
        columnTypes.put("appId", "TEXT");
        columnTypes.put("createdTime", "REAL");
        columnTypes.put("appBaseUrl", "TEXT");
        columnTypes.put("appHref", "TEXT");
        columnTypes.put("autoDiscoverUrl", "TEXT");
        columnTypes.put("batchHref", "TEXT");
        columnTypes.put("policiesHref", "TEXT");
        columnTypes.put("eventsHref", "TEXT");
        columnTypes.put("conversationsHref", "TEXT");
        columnTypes.put("startMessagingHref", "TEXT");
        columnTypes.put("joinOnlineMeetingHref", "TEXT");
        columnTypes.put("missedItemsHref", "TEXT");
        columnTypes.put("meHref", "TEXT");
        columnTypes.put("makeMeAvailableHref", "TEXT");
        columnTypes.put("photoHref", "TEXT");
        columnTypes.put("presenceSubsHref", "TEXT");
        columnTypes.put("myContactsHref", "TEXT");
        columnTypes.put("searchHref", "TEXT");
        columnTypes.put("presenceHref", "TEXT");
        columnTypes.put("reportMyActivity", "TEXT");
        columnTypes.put("peopleHref", "TEXT");
    }

    /**
     * Get the create command of the LyncApplication table, passing the appId column.
     * 
     * @return create command.
     */
    public static String getCreateSql() {
        return QueryUrlBuilder.buildUrl(columnTypes, "LyncApplication",
                new String[] {
                    "appId"
                }, null, null, null);
    }

    /**
     * Get the URI for accessing the LyncApplication table entry of the given application.
     * 
     * @param appId the id of the application, appended to the URI as it is.
     * @return URI for querying the application.
     */
    public static Uri getAppUri(String appId) {
        return Uri.withAppendedPath(contentUri, appId);
    }
}
