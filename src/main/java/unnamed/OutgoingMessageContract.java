/*
 * Names the columns, content URI and SQL types of the OutgoingMessage table, which records a
 * message id, a conversation id, a chat server, a retry count and a next retry time.
 * getCreateStatement builds the table statement from the type map, and buildUriWithId addresses
 * one row by appending its id to CONTENT_URI.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class OutgoingMessageContract implements BaseColumns {

    public static final String LocalMessageId = "messageId";
    public static final String LocalConversationId = "localConvId";
    public static final String ChatServer = "chatServer";
    public static final String RetryCount = "retryCount";
    /**
     * Declared with REAL type, matching the timestamp columns in the other contracts.
     */
    public static final String NextRetryTime = "nextRetryTime";

    public static final Uri CONTENT_URI = Uri.parse("content://com.example.securechat.provider/OutgoingMessage");

    private static Map<String, String> columnTypes = new HashMap<String, String>();

    static {
        columnTypes.put(LocalMessageId,"INTEGER");
        columnTypes.put(LocalConversationId,"INTEGER");
        columnTypes.put(ChatServer,"TEXT");
        columnTypes.put(RetryCount,"INTEGER");
        columnTypes.put(NextRetryTime,"REAL");
    }

    public static String getCreateStatement() {
        // No column array is passed, and all trailing arguments are null.
        return QueryUrlBuilder.buildUrl(columnTypes, "OutgoingMessage", null, null, null, null);
    }

    public static Uri buildUriWithId(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
