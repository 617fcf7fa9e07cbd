/*
 * Maps rows of the conversation table to and from LocalConversation objects, and provides the
 * lookups and writes on that table through the content resolver. Each row is keyed by its
 * provider-generated _id. The lookups translate between that id, the lower-cased participant id
 * and the latest server conversation id, using return codes such as -1 and -2 or null to report
 * missing rows, duplicates and errors. insert hands back the generated id parsed from the
 * provider's result URI. resetConversations clears status, latest message and unread count for
 * many conversations in a single batch.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for conversation details
 */
public class LocalConversation {
    
    private static final String TAG = LocalConversation.class.getSimpleName();
    
    /**
     * Row _id, set only by fromCursor; toContentValues never writes it, so on insert the provider
     * generates it and insert returns it.
     */
    private long id;
    
    /**
     * Latest server-side conversation id for this local row, which getServerConvIdById returns.
     */
    private String latestServerConvId;
    
    /**
     * Conversation type; getOneOnOnePartIds selects rows whose type is "oneOnOne".
     */
    private String type;
    
    private long lastUpdateTime;
    
    private String latestMsg;
    
    private int unreadMsgCount;
    
    private String topic;
    
    /**
     * Participant user id; toContentValues and findIdByPartId both lower-case it so lookups match
     * stored values.
     */
    private String partId;
    
    /**
     * Starts at 0 in the full constructor; resetConversations sets it to 2.
     */
    private int convStatus;
    
    /**
     * Filled by fromCursor or the setter; no constructor sets it.
     */
    private String latestMsgSenderId;
    
    public LocalConversation() {
    }

    
    public LocalConversation(String latestServerConvId, String type, String topic, String partId) {
        // A new conversation gets an empty latest message, zero unread messages and the current
        // time in milliseconds as its last update time.
        this(latestServerConvId, type, topic, partId, "", 0, System.currentTimeMillis());
    }
    
    public LocalConversation(String latestServerConvId, String type, String topic, String partId,
            String latestMsg, int unreadMsgCount, long lastUpdateTime) {
        this.latestServerConvId = latestServerConvId;
        this.type = type;
        this.topic = topic;
        this.partId = partId;
        this.unreadMsgCount = unreadMsgCount;
        this.lastUpdateTime = lastUpdateTime;
        this.latestMsg = latestMsg;
        
        // The id field is not set here and stays 0 until the object comes from fromCursor.
        convStatus = 0;
    }
    
    public long getId() {
        return id;
    }
    
    public String getLatestServerConvId() {
        return latestServerConvId;
    }

    
    public String getType() {
        return type;
    }

    
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    
    public String getLatestMsg() {
        return latestMsg;
    }

    
    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    
    public String getTopic() {
        return topic;
    }

    
    public String getPartId() {
        return partId;
    }
    
    public int getConvStatus() {
        return convStatus;
    }

    public void setLatestMsgSenderId(String latestMessageSenderId) {
        latestMsgSenderId = latestMessageSenderId;
    }

    public String getLatestMsgSenderId() {
       return latestMsgSenderId;
    }
    
    /**
     * Reads the current cursor row, so the caller must have moved the cursor onto a row, as
     * findById does with moveToFirst.
     */
    public static LocalConversation fromCursor(Cursor cursor) {
        LocalConversation localConv = new LocalConversation();
        localConv.id = cursor.getLong(cursor.getColumnIndex("_id"));
        localConv.latestServerConvId = cursor.getString(cursor.getColumnIndex("latestServerConvId"));
        localConv.partId = cursor.getString(cursor.getColumnIndex("partId"));
        localConv.topic = cursor.getString(cursor.getColumnIndex("topic"));
        localConv.type = cursor.getString(cursor.getColumnIndex("type"));
        
        localConv.lastUpdateTime = cursor.getLong(cursor.getColumnIndex("lastUpdateTime"));
        localConv.latestMsg = cursor.getString(cursor.getColumnIndex("latestMsg"));
        localConv.unreadMsgCount = cursor.getInt(cursor.getColumnIndex("unreadMsgCount"));
        
        localConv.convStatus = cursor.getInt(cursor.getColumnIndex("convStatus"));
        
        localConv.latestMsgSenderId = 
                cursor.getString(cursor.getColumnIndex("latestMsgSenderId"));
        
        return localConv;
    }
    
    public static ContentValues toContentValues(LocalConversation localConv) {
        ContentValues values = new ContentValues();
        
        values.put("latestServerConvId", localConv.getLatestServerConvId());
        values.put("partId", ChatPolicyHelper.toLowerCaseSafe(localConv.getPartId()));
        values.put("topic", localConv.getTopic());
        values.put("type", localConv.getType());
        
        values.put("unreadMsgCount", localConv.getUnreadMsgCount());
        values.put("convStatus", localConv.getConvStatus());
        
        values.put("latestMsg", localConv.getLatestMsg());
        values.put("lastUpdateTime", localConv.getLastUpdateTime());
        
        // Leaving out an empty sender id means an update built from these values keeps whatever
        // sender id the row already holds instead of clearing it.
        if(!TextUtils.isEmpty(localConv.getLatestMsgSenderId())) {
            values.put("latestMsgSenderId", localConv.getLatestMsgSenderId());
        }
        
        return values;
    }
    
    /**
     * Queries the conversation-specific URI for convId and returns the first row, or null when
     * nothing is found or the query throws.
     */
    public static LocalConversation findById(long convId) {
        LocalConversation localConv = null;
        Cursor cursor = null;
        
        try {
            MaaS360SecureChatApplication app = MaaS360SecureChatApplication.getInstance();
            Uri uri = ConversationTable.getConversationUri(convId);
            cursor = app.getContentResolver().query(uri, null, null, null, null);
            
            if(cursor != null && cursor.moveToFirst()) {
                localConv = LocalConversation.fromCursor(cursor);
            } else {
                FileLogger.debug(TAG, " No conversation found for id : " + convId);
            }
        } catch (Exception ex) {
            FileLogger.debug(TAG, ex, "Exception while querying for local conversation");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return localConv;
    }
    
    /**
     * Returns -1 when values is null, the provider returns no URI, or the insert throws. Otherwise
     * ContentUris.parseId reads the id from the last path segment, so a result URI ending in /42
     * yields 42.
     */
    public static long insert(ContentValues values) {
        long generatedConvId = -1;
        if(values != null) {
            try {
                Uri result = MaaS360SecureChatApplication.getInstance().getContentResolver()
                        .insert(ConversationTable.contentUri, values);
                if(result != null) {
                    FileLogger.debug(TAG, "Inserting local conversation successful");
                    generatedConvId = ContentUris.parseId(result);
                } else {
                    FileLogger.debug(TAG, "Inserting local conversation failed");
                }
            } catch (Exception e) {
                FileLogger.error(TAG, e, "Inserting local conversation failed");
            }
        }
        return generatedConvId;
    }
    
    /**
     * Updates only the row whose _id equals convId, writing just the columns present in values.
     */
    public static void update(long convId, ContentValues values) {
        if(values != null) {
            try {
                int updateCount = MaaS360SecureChatApplication.getInstance().getContentResolver()
                        .update(ConversationTable.contentUri, values, "_id = ?",
                                new String[] { String.valueOf(convId) });
                if(updateCount != -1) {
                    FileLogger.debug(TAG, "Updating local conversation successful");
                } else {
                    FileLogger.debug(TAG, "Updating local conversation failed");
                }
            } catch (Exception e) {
                FileLogger.error(TAG, e, "Updating local conversation failed");
            }
            
        }
    }
    
    /**
     * Get the id of local conversation based on participant id
     * 
     * @param partId participant userId of local conversation
     * @return id of local conversation if present, -1 if absent, -2 if more than one
     *         is found or on error
     */
    public static long findIdByPartId(String partId) {
        // Starting value -1 means no conversation for this participant; the count checks below may
        // replace it.
        long id = -1;
        Cursor cursor = null;
        try {
            // Lower-cased to match partId as written by toContentValues.
            partId = ChatPolicyHelper.toLowerCaseSafe(partId);
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ConversationTable.contentUri, new String[] { "_id" },
                            "partId = ?", new String[] { partId },
                            null);
            
            if(cursor != null) {
                // Exactly one match gives its _id, none gives -1, and more than one gives -2 with
                // a warning, so callers can tell a duplicate apart from a missing conversation.
                if(cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                } else if(cursor.getCount() == 0) {
                    id = -1;
                } else {
                    id = -2;
                    FileLogger.warn(TAG,
                            " Data corrupted , since more than one local conversations found for given participant");
                }
            } else {
                id = -1;
                FileLogger.warn(TAG, " No local conversation present for participant");
            }
            
        } catch (Exception e) {
            // An exception also reports -2, the same code as the duplicate case.
            id = -2;
            FileLogger.error(TAG, e, "Exception while fetching local conversation details");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return id;
    }
    
    /**
     * Gets the serverConvId for a locConvId
     * 
     * @param locConvId local conversation id
     * @return server conversation id, or null if the id is not positive, no single
     *         conversation matches or there is an error
     */
    public static String getServerConvIdById(long locConvId) {
        String serverConvId = null;
        Cursor cursor = null;
        try {
            // Ids of 0 or below skip the query, and the method returns null.
            if(locConvId>0) {
                cursor = MaaS360SecureChatApplication.getInstance()
                        .getContentResolver()
                        .query(ConversationTable.contentUri, null, "_id = ?", 
                                new String[]{String.valueOf(locConvId)}, null);
                // Exactly one matching row is required; zero or several rows leave the result
                // null.
                if(null != cursor && cursor.getCount()== 1 ){
                    cursor.moveToFirst();
                    serverConvId = cursor.getString(cursor.getColumnIndex("latestServerConvId"));
                }
                else {
                    serverConvId = null;
                    FileLogger.warn(TAG, " Either no local conversation or more than one local conversation for this id");
                }
            }
        } catch (Exception e) {
            serverConvId = null;
            FileLogger.error(TAG, e, "Exception while fetching latest server conversation id");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return serverConvId;
    }
    
    /**
     * Get participant ids of all one one one conversations
     * 
     * @return list of participant ids of one one one conversations
     */
    public static List<String> getOneOnOnePartIds() {
        // Returned even on error or when no rows match, so callers always get a list, possibly
        // empty.
        List<String> participantIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // 1-1 conversations
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()            
                    .query(ConversationTable.contentUri, new String[] { "partId" },
                            "type = ?",
                            new String[] { "oneOnOne" },
                            null);

            // Walks from the first row until isAfterLast, collecting the partId of each one-on-one
            // conversation.
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    participantIds.add(cursor.getString(cursor
                            .getColumnIndex("partId")));
                    cursor.moveToNext();
                }
            } else {
                FileLogger.warn(TAG, "No local one-one conversations exist to get the participant ids");
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while fetching participant chat user ids");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return participantIds;
    }

    /**
     * Reset status, latest message and unread count of given local conversations
     * 
     * @param localConvIds ids of local conversations to be reset
     */
    public static void resetConversations(long[] localConvIds) {
        ContentValues values = new ContentValues();
        // Status 2, an empty latest message and zero unread messages are written; lastUpdateTime,
        // topic and the other columns keep their current values.
        values.put("convStatus", 2);
        values.put("latestMsg", "");
        values.put("unreadMsgCount", 0);
        
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        
        // Reset the conversation details
        for(int i = 0; i < localConvIds.length; i++) {
            Uri uri = ConversationTable.getConversationUri(localConvIds[i]);
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri)
                    .withValues(values)
                    .build();
            operations.add(operation);
        }
        
        // All updates go to the provider in one applyBatch call; any failure is logged and not
        // reported to the caller.
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .applyBatch("com.example.securechat.provider", operations);
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while update - batch operation in conversation");
        }
    }
    
    /**
     * Null selection deletes every conversation row.
     */
    public static void deleteAll() {
        FileLogger.debug(TAG, " Deleting all local conversation entries from db");
        
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .delete(ConversationTable.contentUri, null, null);
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while deleting local conversation entries");
        }
    }

}
