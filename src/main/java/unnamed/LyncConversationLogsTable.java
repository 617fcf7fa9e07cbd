package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes contents of the LyncConversationLogs table which stores the conversation log
 * entries.
 * 
 */
public class LyncConversationLogsTable implements BaseColumns {

    /**
     * The URI of the Conversation Logs table in the content provider.
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/LyncConversationLogs");

    /**
     * Column types/names map holding relation between all the columns in the LyncConversationLogs
     * table and their types.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();
    static {
        // As a HashMap this keeps no insertion order, so column order in the created table need
        // not follow these lines.
        columnTypes.put("conversationLogUri", "TEXT");
        columnTypes.put("conversationLogTranscriptUri", "TEXT");
        columnTypes.put("threadId", "TEXT");
        columnTypes.put("status", "TEXT");
        columnTypes.put("retryCount", "INTEGER");
        columnTypes.put("logTimestamp", "REAL");
    }

    /**
     * Gets the create command of the LyncConversationLogs table, passing the conversationLogUri
     * column.
     * 
     * @return create command.
     */
    public static String getCreateSql() {
        // Run by onCreate and by the version 2 step of onUpgrade; the path matches code 34 in
        // ChatUriMatcher.
        return QueryUrlBuilder.buildUrl(columnTypes, "LyncConversationLogs", new String[] {
            "conversationLogUri"
        }, null, null, null);
    }

}
