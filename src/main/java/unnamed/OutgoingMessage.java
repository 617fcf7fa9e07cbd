package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity class for the outgoing message queue, accessed through the content resolver.
 */
public class OutgoingMessage {

    /**
     * These fields are set only by fromCursor. The class has no setters, so an instance is a
     * read-only snapshot of one queue row.
     */
    private long messageId;
    private long localConvId;
    private String chatServer;
    private int retryCount;
    private long nextRetryTime;
    private static final String logTag = OutgoingMessage.class.getSimpleName();

    public long getMessageId() {
        return messageId;
    }

    public long getLocalConvId() {
        return localConvId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Converts a Cursor object to OutgoingMessage
     *
     * @param cursor a non null {@link Cursor} object.
     * @return {@link OutgoingMessage} containing data values.
     */
    public static OutgoingMessage fromCursor(Cursor cursor) {
        // Reads the row the cursor is on now and never moves it. The caller must position the
        // cursor first.
        OutgoingMessage message = new OutgoingMessage();
        message.messageId = cursor.getLong(cursor.getColumnIndex("messageId"));
        message.localConvId = cursor.getLong(cursor.getColumnIndex("localConvId"));
        message.chatServer = cursor.getString(cursor.getColumnIndex("chatServer"));
        message.retryCount = cursor.getInt(cursor.getColumnIndex("retryCount"));
        message.nextRetryTime = cursor.getLong(cursor.getColumnIndex("nextRetryTime"));
        return message;
    }

    /**
     * Method to delete all entries
     */
    public static void deleteAll() {
        // A null selection deletes every row in the queue. Any exception is logged and swallowed,
        // so callers never see a failure.
        try {
            MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();
            ContentResolver resolver = application.getContentResolver();
            int deletedRecords = resolver.delete(OutgoingMessageContract.CONTENT_URI, null, null);
            FileLogger.debug(logTag, "Cleanup of outgoing message queue successful, deleted " + deletedRecords + " messages");
        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception while cleaning up outgoing message table");
        }
    }

    /**
     * Method to delete a message entry.
     */
    public static void deleteMessage(long msgId) {
        try {
            MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();
            ContentResolver resolver = application.getContentResolver();
            // The message is targeted by its id URI. A missing id is not reported differently from
            // a successful delete.
            resolver.delete(OutgoingMessageContract.buildUriWithId(msgId), null, null);
            FileLogger.debug(logTag, "message deleted successfully");
        } catch (Exception e) {
            FileLogger.error(logTag, e, "message deletion failed ");
        }
    }

    /**
     * Method to update a message
     *
     * @param msgVals Non null value for the message to be updated.
     */
    public static void updateMessage(ContentValues msgVals, long msgId) {
        // A null msgVals makes this a no-op, and nothing is logged.
        if (msgVals != null) {
            try {
                MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();
                ContentResolver resolver = application.getContentResolver();
                resolver.update(OutgoingMessageContract.buildUriWithId(msgId), msgVals, null, null);
                FileLogger.debug(logTag, "message updated successfully");
            } catch (Exception e) {
                FileLogger.error(logTag, e, "message updation failed");
            }
        }
    }

    /**
     * Method to get a msg.
     *
     * @param msgId id of the message.
     * @return corresponding {@link OutgoingMessage} object
     */
    public static OutgoingMessage getMessage(long msgId) {
        // Stays null when no row matches, when the query returns null, or when the query throws.
        OutgoingMessage msg = null;
        Cursor cursor = null;
        try {
            MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();
            ContentResolver resolver = application.getContentResolver();
            cursor = resolver.query(OutgoingMessageContract.buildUriWithId(msgId), null,
                    null, null, null);
            // A new cursor sits before the first row, so moveToFirst is needed before fromCursor
            // can read anything.
            if (cursor != null && cursor.moveToFirst()) {
                msg = fromCursor(cursor);
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception while fetching msg details");
        } finally {
            // Runs on every path, including exceptions, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return msg;
    }

    /**
     * Utility method to get first message matching a selection
     *
     * @param selection     the column criteria
     * @param selectionArgs the value for the argument
     * @return {@link OutgoingMessage} object if found or null
     */
    public static OutgoingMessage findFirst(String selection, String[] selectionArgs) {

        OutgoingMessage message = null;

        // Loads every matching row and keeps only the first. The order is whatever the provider
        // returns, because no sort order is passed.
        List<OutgoingMessage> messages = findAll(selection, selectionArgs);
        // findAll returns null, not an empty list, when nothing matches or the query fails.
        if (messages != null && messages.size() > 0) {
            message = messages.get(0);
        } else {
            FileLogger.debug(logTag, " No msgs found for given selection ");
        }

        return message;
    }

    /**
     * Utility method to get all outgoing messages matching a selection
     *
     * @param selection     the column criteria
     * @param selectionArgs the column values
     * @return a List of {@link OutgoingMessage} objects
     */
    public static List<OutgoingMessage> findAll(String selection, String[] selectionArgs) {

        // Stays null for an empty result or a failed query. Callers must null-check rather than
        // expect an empty list.
        List<OutgoingMessage> msgList = null;
        Cursor cursor = null;
        try {
            MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();
            ContentResolver resolver = application.getContentResolver();
            // The null projection returns all columns, and fromCursor needs all five of them.
            cursor = resolver.query(OutgoingMessageContract.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                msgList = new ArrayList<OutgoingMessage>();
                // Starting from before the first row, moveToNext visits each row exactly once.
                while (cursor.moveToNext()) {
                    msgList.add(fromCursor(cursor));
                }
            }

        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception while fetching msg details");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msgList;
    }
}
