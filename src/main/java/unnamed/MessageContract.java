/*
 * Names the columns of the Message table, its content URI, a separate notification URI, and each
 * column's SQL type. URIs for a single message, for the messages of a conversation, or for a
 * message by its server id are built onto CONTENT_URI. getCreateStatement builds the table
 * statement from the type map.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class MessageContract implements BaseColumns{

    public static final String LocalConversationId = "localConvId";
    public static final String ServerConversationId = "serverConvId";
    public static final String MessageContent = "messageContent";
    public static final String MessageStatus = "status";
    public static final String MessageStatusReason = "reason";
    public static final String MessageType = "type";
    public static final String MessageSenderId = "senderId";
    public static final String MessageTimeStamp = "timestamp";
    public static final String MessageDeliveryStatus = "deliveryStatus";
    /**
     * msgServerId names the message on the server, separate from serverConvId, which names the
     * conversation.
     */
    public static final String MessageServerId = "msgServerId";
    public static final String NotificationStatus = "notificationStatus";

    public static final Uri CONTENT_URI = Uri.parse("content://com.example.securechat.provider/Message");

    /**
     * Not a child of CONTENT_URI; it is its own path under the same provider authority.
     */
    public static final Uri NOTIFICATION_URI = Uri.parse("content://com.example.securechat.provider/notificationUri");
    /**
     * The create statement is built only from this map, so each new column must be added here as
     * well as declared.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();

    static {
        columnTypes.put(LocalConversationId,"INTEGER");
        columnTypes.put(ServerConversationId,"TEXT");
        columnTypes.put(MessageContent,"TEXT");
        columnTypes.put(MessageStatus,"TEXT");
        columnTypes.put(MessageStatusReason,"TEXT");
        columnTypes.put(MessageType,"TEXT");
        columnTypes.put(MessageSenderId,"TEXT");
        columnTypes.put(MessageTimeStamp,"REAL");
        columnTypes.put(MessageDeliveryStatus,"TEXT");
        columnTypes.put(MessageServerId,"TEXT");
        columnTypes.put(NotificationStatus,"INTEGER");
    }

    public static String getCreateStatement() {
        // Unlike the Lync and search contracts, no column array is passed, and all trailing
        // arguments are null.
        return QueryUrlBuilder.buildUrl(columnTypes, "Message", null, null, null, null);
    }

    public static Uri buildUriWithId(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildUriWithConversationId(long id){
        Uri.Builder builder = CONTENT_URI.buildUpon();
        builder.appendEncodedPath("conversationId");
        // appendEncodedPath is used without encoding because a long's text holds only digits and
        // an optional minus sign; e.g. 42 gives .../Message/conversationId/42.
        builder.appendEncodedPath(String.valueOf(id));
        return builder.build();
    }

    public static Uri buildUriWithServerId(String serverMsgId){
        Uri.Builder builder = CONTENT_URI.buildUpon();
        builder.appendEncodedPath("serverId");
        // appendPath encodes the server message id, so characters such as "/" cannot add extra
        // path segments.
        builder.appendPath(serverMsgId);
        return builder.build();
    }
}
