package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes content and helper methods to create URIs and types for the ConversationParticipant
 * Table.
 * 
 */
public class ConversationParticipantTable implements BaseColumns {

    /**
     * The URI of the ConversationParticipant Content Provider for Accessing the participant of a
     * conversation
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/ConversationParticipant");

    /**
     * Column types map holding relation between all the columns in the ConversationParticipant
     * table and their types.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();
    static {
        columnTypes.put("localConversationId", "INTEGER");
        columnTypes.put("contactChatUserId", "INTEGER"); // user id of the conversation participant
        columnTypes.put("joinedTimestamp", "REAL");
        columnTypes.put("leftTimestamp", "REAL");
        columnTypes.put("hasLeft", "INTEGER");
    }

    /**
     * Gets the create SQL for creating the table
     * 
     * @return SQL for creating the table
     */
    public static String getCreateSql() {
        // Used only by onCreate, so a column change here needs its own onUpgrade step for existing
        // databases.
        return QueryUrlBuilder.buildUrl(columnTypes, "ConversationParticipant",
                new String[] {
                        "localConversationId", "contactChatUserId"
                }, null, null, null);
    }

    /**
     * Gets the URI for accessing the content provider to get the list of all the conversation
     * participant.
     * 
     * @param localConversationId id of the conversation. localConversationId is id of the
     *            conversation in local database.
     * @return URI to query conversation participant.
     */
    public static Uri getConversationUri(long localConversationId) {
        // Example: 42 gives ConversationParticipant/conversationId/42, code 11. The number is
        // appended unencoded, which holds for digits; a negative id gives '-42', which '#' does
        // not match.
        final Uri.Builder builder = contentUri.buildUpon();
        builder.appendEncodedPath("conversationId");
        builder.appendEncodedPath(String.valueOf(localConversationId));
        return builder.build();
    }
}
