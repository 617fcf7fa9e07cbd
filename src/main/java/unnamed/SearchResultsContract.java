/*
 * Names the columns, content URI and SQL types of the SearchResults table; chatUserId is passed in
 * the array argument of the create statement. buildSearchUri puts a search string into the URI
 * path as one encoded segment.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class SearchResultsContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.example.securechat.provider/SearchResults");

    public static final String columnChatUserId = "chatUserId";
    public static final String columnEmail = "emailId";
    public static final String columnPresence = "presence";
    /**
     * Uses the column name "name", the same name the account table uses for the display name.
     */
    public static final String columnDisplayName = "name";

    private static Map<String, String> columnTypes = new HashMap<String, String>();

    static {
        columnTypes.put(columnChatUserId,"TEXT");
        columnTypes.put(columnEmail,"TEXT");
        columnTypes.put(columnPresence,"TEXT");
        columnTypes.put(columnDisplayName,"TEXT");
    }

    public static String getCreateStatement() {
        return QueryUrlBuilder.buildUrl(columnTypes, "SearchResults", new String[]{columnChatUserId}, null, null, null);
    }

    public static Uri buildSearchUri(String searchKey){
    	// withAppendedPath does not encode its argument, so Uri.encode is applied first; e.g.
    	// "john doe/x" becomes the single segment john%20doe%2Fx.
    	return Uri.withAppendedPath(CONTENT_URI, Uri.encode(searchKey));
    }
}
