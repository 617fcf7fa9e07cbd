/*
 * Names the columns of the LyncServerConversation table, its content URI, and each column's SQL
 * type, and builds URIs that address one conversation either by server id or by local conversation
 * id. getCreateStatement hands the type map to QueryUrlBuilder.buildUrl, with ServerConversationId
 * passed in the array argument. The _id column from BaseColumns is not in the type map.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes the data that is obtained from the server and its corresponding cursor table column names.
 */
public class LyncServerConversationContract implements BaseColumns {

    public static final String ServerConversationId = "serverConvId";
    /**
     * Uses the same column name as LocalConversationId in MessageContract and
     * OutgoingMessageContract.
     */
    public static final String LocalConversationId = "localConvId";
    public static final String Direction = "direction";
    public static final String Status = "status";
    /**
     * Declared with REAL type in the column map, unlike the TEXT columns around it.
     */
    public static final String Timestamp = "timestamp";
    public static final String ThreadId = "threadId";
    public static final String ConversationHref = "conversationHref";
    public static final String SendMsgHref = "sendMsgHref";
    public static final String AddParticipantsHref = "addParticipantsHref";
    public static final String ParticipantsHref = "participantsHref";
    public static final String StopMessagingHref = "stopMessagingHref";
    public static final String SetTypingHref = "setTypingHref";
    public static final String AcceptConvInviteHref = "acceptConvInviteHref";
    public static final String DeclineConvInviteHref = "declineConvInviteHref";
    public static final String MessagingHref = "messagingHref";
    public static final String MeetingUri = "meetingUri";

    public static final Uri CONTENT_URI = Uri.parse("content://com.example.securechat.provider/LyncServerConversation");

    /**
     * Only the columns placed in this map reach the create statement, so a new column needs both a
     * constant and an entry here; HashMap iteration order is not insertion order.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();

    static {
        columnTypes.put(ServerConversationId,"TEXT");
        columnTypes.put(LocalConversationId,"INTEGER");
        columnTypes.put(Direction,"TEXT");
        columnTypes.put(Status,"TEXT");
        columnTypes.put(Timestamp,"REAL");
        columnTypes.put(ThreadId,"TEXT");
        columnTypes.put(ConversationHref,"TEXT");
        columnTypes.put(SendMsgHref,"TEXT");
        columnTypes.put(AddParticipantsHref,"TEXT");
        columnTypes.put(ParticipantsHref,"TEXT");
        columnTypes.put(StopMessagingHref,"TEXT");
        columnTypes.put(SetTypingHref,"TEXT");
        columnTypes.put(AcceptConvInviteHref,"TEXT");
        columnTypes.put(DeclineConvInviteHref,"TEXT");
        columnTypes.put(MessagingHref,"TEXT");
        columnTypes.put(MeetingUri,"TEXT");
    }

    public static String getCreateStatement() {
        // ServerConversationId is the only column passed in the array argument; the three trailing
        // arguments are null.
        return QueryUrlBuilder.buildUrl(columnTypes, "LyncServerConversation", new String[]{ServerConversationId}, null, null, null);
    }

    /**
     * appendPath percent-encodes the id, e.g. "a/b" becomes the single segment a%2Fb under the
     * LyncServerConversation path.
     */
    public static Uri buildUriWithServerId(String serverId){
        Uri.Builder builder = CONTENT_URI.buildUpon();
        builder.appendPath(serverId);
        return builder.build();
    }

    public static Uri buildUriWithConversationId(String localId){
        Uri.Builder builder = CONTENT_URI.buildUpon();
        builder.appendEncodedPath("conversationId");
        builder.appendPath(localId);
        return builder.build();
    }
}
