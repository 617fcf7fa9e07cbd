package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes contents of the Conversation Table. This table stores the information about
 * conversations the user is having.
 * 
 */
public class ConversationTable implements BaseColumns {

    /**
     * The URI for the content resolver to access the Conversation table using the chat content
     * provider
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/Conversation");

    /**
     * This Map holds the column-name/SQL-type associations for the attributes stored in the table.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();
    static {
        // The triggers in ChatDatabaseHelper write lastUpdateTime, latestMsg, unreadMsgCount and
        // convStatus, so renaming them breaks message inserts. latestMsgSenderId is added by ALTER
        // TABLE and must not be listed here.
        columnTypes.put("latestServerConvId", "TEXT");
        columnTypes.put("type", "TEXT");
        columnTypes.put("lastUpdateTime", "REAL");
        columnTypes.put("latestMsg", "TEXT");
        columnTypes.put("unreadMsgCount", "INTEGER");
        columnTypes.put("topic", "TEXT");
        columnTypes.put("partId", "TEXT");
        columnTypes.put("convStatus", "INTEGER");
    }

    
    /**
     * Gets the create SQL of the conversation table
     * 
     * @return SQL to create the conversation table
     */
    public static String getCreateSql() {        
        return QueryUrlBuilder.buildUrl(columnTypes, "Conversation", null, null, null, null);
    }    

    /**
     * Gets the URI for accessing the data of a particular conversation with the given local
     * conversation id
     * 
     * @param localConversationId the local conversation id
     * @return the URI for accessing the data of particular conversation
     */
    public static Uri getConversationUri(long localConversationId) {
        // Gives Conversation/<id>, code 5. '#' accepts digits only, so a negative id yields no
        // match.
        return ContentUris.withAppendedId(contentUri, localConversationId);
    }

    public static Uri getTopicUri() {
        return Uri.withAppendedPath(contentUri, "topic");
    }

   
}
