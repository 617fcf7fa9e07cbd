/*
 * Maps rows of the conversation-participant table to and from ConversationParticipant objects, and
 * runs the queries and writes on that table through the application's content resolver.
 * toContentValues lower-cases the chat user id, and every lookup and update lower-cases its id
 * argument the same way, so a caller's casing does not affect matching. save chooses between
 * insert and update by first calling findAnyParticipant. Both write paths then call removeThread
 * on the conversation store for the affected conversation. The database calls catch and log their
 * exceptions, so callers get null, a list, false or nothing back instead of an exception.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * WRAPPER class to wrap the details about conversation participant stored in db
 * 
 * participants in current/previous/history conversation 
 */
public class ConversationParticipant {
    
    private static final String TAG = ConversationParticipant.class.getSimpleName();
    
    /**
     * Local conversation row id this participant belongs to; together with contactChatUserId it is
     * the key used by every lookup and update here.
     */
    private long localConversationId;
    
    /**
     * Chat user id of the participant; toContentValues writes it lower-cased to match the
     * lower-cased selection arguments used by the queries.
     */
    private String contactChatUserId;
    
    private long joinedTimestamp;
    
    /**
     * Stays 0 for participants built with the three-argument constructor.
     */
    private long leftTimestamp;
    
    /**
     * 0 marks a participant who is still in the conversation; findParticipant and
     * hasNoActiveParticipants filter on hasLeft = 0, so any other value counts as left.
     */
    private int hasLeft;
    
    public ConversationParticipant(long localConversationId, String contactChatUserId, 
            long joinedTimestamp) {
        // A newly joined participant starts active, with leftTimestamp 0 and hasLeft 0.
        this(localConversationId, contactChatUserId, joinedTimestamp, 0, 0);
    }
    
    public ConversationParticipant(long localConversationId, String contactChatUserId, 
            long joinedTimestamp, long leftTimestamp, int hasLeft) {
        this.localConversationId = localConversationId;
        this.contactChatUserId = contactChatUserId;
        this.joinedTimestamp = joinedTimestamp;
        this.leftTimestamp = leftTimestamp;
        this.hasLeft = hasLeft;
    }

    /**
     * Used by fromCursor, which fills the fields directly instead of going through a constructor.
     */
    public ConversationParticipant() {
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor first,
     * as findParticipant does with moveToFirst and getParticipants does with moveToNext.
     */
    public static ConversationParticipant fromCursor(Cursor cursor) {
        ConversationParticipant convPart = new ConversationParticipant();
        convPart.localConversationId = cursor.getLong(cursor
                .getColumnIndex("localConversationId"));
        convPart.contactChatUserId = cursor.getString(cursor
                .getColumnIndex("contactChatUserId"));
        convPart.joinedTimestamp = cursor.getLong(cursor
                .getColumnIndex("joinedTimestamp"));
        convPart.leftTimestamp = cursor.getLong(cursor
                .getColumnIndex("leftTimestamp"));
        convPart.hasLeft = cursor.getInt(cursor
                .getColumnIndex("hasLeft"));
        
        return convPart;
    }
    
    /**
     * Column names here must match the ones fromCursor reads and the selections below use, so a
     * saved row can be found and read back.
     */
    public static ContentValues toContentValues(ConversationParticipant convPart) {
        ContentValues values = new ContentValues();
        
        values.put("localConversationId", convPart.getLocalConversationId());
        values.put("contactChatUserId", 
                ChatPolicyHelper.toLowerCaseSafe(convPart.getContactChatUserId()));
        values.put("joinedTimestamp", convPart.getJoinedTimestamp());
        values.put("leftTimestamp", convPart.getLeftTimestamp());
        values.put("hasLeft", convPart.getHasLeft());
        
        return values;
    }

    public long getLocalConversationId() {
        return localConversationId;
    }

    public String getContactChatUserId() {
        return contactChatUserId;
    }

    public long getJoinedTimestamp() {
        return joinedTimestamp;
    }
    
    public long getLeftTimestamp() {
        return leftTimestamp;
    }
    
    public int getHasLeft() {
        return hasLeft;
    }
    
    /**
     * Find if user is a participant in conversation and hasn't left
     * 
     * @param conversationId local conversation id
     * @param participant participant to be queried
     * @return corresponding conversation participant, else null 
     */
    public static ConversationParticipant findParticipant(long conversationId, String participant) {
        ConversationParticipant convParticipant = null;
        Cursor cursor = null;
        try {
            // The hasLeft = ? argument is 0, so only participants who are still in the
            // conversation match.
            String selection = "localConversationId = ? AND contactChatUserId = ? AND hasLeft = ?";
            // For conversation 7 and user "UserA", the arguments become "7", "usera" and "0".
            String[] selectionArgs = new String[] { String.valueOf(conversationId),
                    ChatPolicyHelper.toLowerCaseSafe(participant),
                    String.valueOf(0) };
            
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ConversationParticipantTable.contentUri, null, selection, selectionArgs,
                            null);
            if(cursor != null) {
                // If several rows match, only the first is turned into a result.
                if(cursor.moveToFirst()) {
                    convParticipant = ConversationParticipant.fromCursor(cursor);
                }                
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while fetching conversation participant details");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return convParticipant;
    }
    
    /**
     * Find if user is a participant in conversation, whether or not they have left
     * 
     * @param conversationId local conversation id
     * @param participant participant to be queried
     * @return corresponding conversation participant, else null 
     */
    public static ConversationParticipant findAnyParticipant(long conversationId, String participant) {
        ConversationParticipant convParticipant = null;
        Cursor cursor = null;
        try {
            // No hasLeft condition, so a participant who has left is still found; save relies on
            // this to update the existing row instead of inserting a second one for the same
            // conversation and user.
            String selection = "localConversationId = ? AND contactChatUserId = ? ";
            String[] selectionArgs = new String[] { String.valueOf(conversationId),
                    ChatPolicyHelper.toLowerCaseSafe(participant) };
            
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ConversationParticipantTable.contentUri, null, selection, selectionArgs,
                            null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    convParticipant = ConversationParticipant.fromCursor(cursor);
                }                
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while fetching conversation participant details");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return convParticipant;
    }
    
    /**
     * Insert participant into db if absent, update existing one if present
     * 
     * @param participant participant to be inserted/updated
     */
    public static void save(ContentValues participant) {
        if(participant != null) {
            // The values must hold localConversationId as a Long and contactChatUserId as a
            // String, as toContentValues produces; these casts run before the try block.
            long conversationId = (Long) participant
                    .get("localConversationId");
            String contactChatUserId = 
                    (String) participant.get("contactChatUserId");
            // Because this lookup ignores hasLeft, a participant who left and rejoins updates
            // their old row rather than adding a duplicate.
            ConversationParticipant convParticipant = 
                    ConversationParticipant.findAnyParticipant(conversationId, contactChatUserId);
            
            // A null from findAnyParticipant means either no row exists or the query failed, and
            // both lead to the insert branch.
            Context context = MaaS360SecureChatApplication.getInstance();
            try {
                // First time insert this
                if(convParticipant == null) {
                    Uri result = context.getContentResolver()
                            .insert(ConversationParticipantTable.contentUri, participant);
                    
                    if(result != null) {
                        FileLogger.debug(TAG, "Inserting conv participant successful");
                        // After a successful insert, removeThread is called for this conversation
                        // id, provided the factory returns a store.
                        ConversationStore store = ChatDatabaseHelperFactory.createDatabaseHelper();
                        if(store != null) {
                            store.removeThread(conversationId);
                        }
                    } else {
                        FileLogger.debug(TAG, "Inserting conv participant failed");
                    }
                } else {
                    // Update existing participant
                    update(convParticipant.getContactChatUserId(), 
                            convParticipant.getLocalConversationId(),
                            participant);
                }
            } catch (Exception e) {
                FileLogger.error(TAG, e, "Inserting/Updating conv participant in db failed");
            }
        }
    }
    
    /**
     * Update participant of given conversation in db
     * 
     * @param participantEmailId chat user id of the participant
     * @param conversationId local conversation id
     * @param participant values to be updated
     */
    public static void update(String participantEmailId, long conversationId,
            ContentValues participant) {
        if(participant != null) {
            Context context = MaaS360SecureChatApplication.getInstance();
            try {
                // Matches the row whatever its hasLeft value, the same key findAnyParticipant
                // uses.
                String whereClause = "localConversationId = ? AND contactChatUserId = ? ";
                String[] selectionArgs = new String[] { String.valueOf(conversationId),
                        ChatPolicyHelper.toLowerCaseSafe(participantEmailId) };
                
                // ContentResolver.update returns the number of rows changed; the count is used
                // only to choose which branch runs.
                int updateCount = context.getContentResolver()
                        .update(ConversationParticipantTable.contentUri,
                                participant,
                                whereClause,
                                selectionArgs);
                
                if(updateCount != -1) {
                    FileLogger.debug(TAG, "Updating conv participant successful");
                    // As with insert, the conversation store's removeThread is called for the
                    // conversation after an update.
                    ConversationStore store = ChatDatabaseHelperFactory.createDatabaseHelper();
                    if(store != null) {
                        store.removeThread(conversationId);
                    }
                } else {
                    FileLogger.debug(TAG, "Updating conv participant failed");
                }
            } catch (Exception e) {
                FileLogger.error(TAG, e, "Inserting/Updating conv participant in db failed");
            }
        }
    }

    /**
     * Fetch all particpants for a conversation
     * 
     * @param conversationId local conversation id
     * @return list of participants
     */
    public static List<ConversationParticipant> getParticipants(long conversationId) {
        Cursor cursor = null;
        List<ConversationParticipant> participants = new ArrayList<ConversationParticipant>();
        try {
            // Queries the conversation-specific URI with no hasLeft filter, so participants who
            // left are included. Rows come in joining order, oldest first.
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ConversationParticipantTable.getConversationUri(conversationId),
                            null,
                            null,
                            null,
                            "joinedTimestamp ASC ");
            if(cursor != null) {
                // A fresh cursor sits before the first row, so looping on moveToNext visits every
                // row; an empty result leaves the list empty.
                while (cursor.moveToNext()) {
                    participants.add(ConversationParticipant.fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while fetching conversation participants");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return participants;
    }
    
    /**
     * Check if conversation has any active participants
     * 
     * @param conversationId local conversation id
     * @return true if no active participant exists, else false
     */
    public static boolean hasNoActiveParticipants(long conversationId) {
        Cursor cursor = null;
        boolean hasNoActiveParticipants = false;
        try {
            // Counts only participants with hasLeft = 0 in this conversation; a count of 0 means
            // everyone has left or no participant rows exist.
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ConversationParticipantTable.getConversationUri(conversationId),
                            null,
                            "hasLeft = ?",
                            new String[] { String.valueOf(0) },
                            null);
            hasNoActiveParticipants = (cursor.getCount() == 0);
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while fetching conversation participants left status");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return hasNoActiveParticipants;
    }
    
    /**
     * Null selection deletes every participant row of every conversation.
     */
    public static void deleteAll() {
        FileLogger.debug(TAG, " Deleting all conversation participants from db");
        
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .delete(ConversationParticipantTable.contentUri, null, null);
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while deleting conversation participants");
        }
    }
}
