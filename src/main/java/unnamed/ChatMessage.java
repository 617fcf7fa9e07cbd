/*
 * Models one chat message row and wraps the message table, reached through a content provider,
 * with static helpers. Instances come from the constructors for new messages or from fromCursor
 * for stored rows, and toValues turns one back into ContentValues for insert, insertIfAbsent or
 * updateById. Each helper goes through the content resolver of the application singleton, catches
 * any exception, logs it and returns a neutral result such as -1, null, 0 or nothing. Read state
 * is kept in the status column and notification state in notificationStatus. The notify helpers
 * move rows from other values to 1 and from 1 to 2, and a senderId of "localuser" marks a message
 * sent from this device.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.outgoingmsgservice.OutgoingMessageService;

import java.util.ArrayList;
import java.util.List;

public class ChatMessage {

    private static final String TAG = ChatMessage.class.getSimpleName();

    /**
     * Provider _ID of the row; only fromCursor sets it, so objects built by the constructors keep
     * 0 here.
     */
    private long rowId;
    private long localConvId;
    private String serverConvId;
    private String messageContent;
    private String status;
    private String reason;
    private String type;
    private String senderId;
    private long timestamp;
    private String deliveryStatus;
    private String msgServerId;
    /**
     * Notification state; the helpers below treat 1 as notified and 2 as dismissed or not to be
     * notified.
     */
    private int notificationStatus;

    /**
     * Shorter form of the full constructor that passes null for reason and deliveryStatus.
     */
    public ChatMessage(final long localConvId, final String serverConvId,
            final String messageContent, final String status, final String type,
            final String senderId, final long timestamp, final String msgServerId,
            final int notificationStatus) {
        this(localConvId, serverConvId, messageContent, status, null, type, senderId, timestamp,
                null, msgServerId, notificationStatus);
    }

    public ChatMessage(final long localConvId, final String serverConvId,
            final String messageContent, final String status, final String reason,
            final String type, final String senderId, final long timestamp,
            final String deliveryStatus, final String msgServerId, final int notificationStatus) {
        this.localConvId = localConvId;
        this.serverConvId = serverConvId;
        this.messageContent = messageContent;
        this.status = status;
        this.reason = reason;
        this.type = type;
        this.senderId = senderId;
        this.timestamp = timestamp;
        this.deliveryStatus = deliveryStatus;
        // A missing or empty server id becomes a placeholder built from the timestamp, e.g.
        // timestamp 1500 gives "temp_1500", so two such messages with the same timestamp get the
        // same placeholder.
        if (TextUtils.isEmpty(msgServerId)) {
            this.msgServerId = "temp_" + timestamp;
        } else {
            this.msgServerId = msgServerId;
        }
        this.notificationStatus = notificationStatus;
    }

    /**
     * Builds a message stamped with the current time, delivery status "new", a placeholder server
     * id and notificationStatus 2, so listUnnotified never returns it.
     */
    public ChatMessage(final long localConvId, final String serverConvId,
            final String messageContent, final String type, final String senderId) {
        this(localConvId, serverConvId, messageContent, null, null, type, senderId,
                System.currentTimeMillis(), "new", "", 2);
    }

    public ChatMessage() {
    }

    /**
     * Reads the row the cursor currently points at, looking each column up by name; the cursor
     * must already be positioned on a row and must contain all these columns. It does not move the
     * cursor.
     */
    public static ChatMessage fromCursor(final Cursor cursor) {
        ChatMessage msg = new ChatMessage();
        msg.rowId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        msg.localConvId =
                cursor.getInt(cursor.getColumnIndex("localConvId"));
        msg.serverConvId =
                cursor.getString(cursor.getColumnIndex("serverConvId"));

        msg.messageContent =
                cursor.getString(cursor.getColumnIndex("messageContent"));

        msg.status = cursor.getString(cursor.getColumnIndex("status"));

        msg.reason = cursor.getString(cursor.getColumnIndex("reason"));

        msg.type = cursor.getString(cursor.getColumnIndex("type"));

        msg.senderId = cursor.getString(cursor.getColumnIndex("senderId"));

        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

        msg.deliveryStatus =
                cursor.getString(cursor.getColumnIndex("deliveryStatus"));

        msg.msgServerId =
                cursor.getString(cursor.getColumnIndex("msgServerId"));

        msg.notificationStatus =
                cursor.getInt(cursor.getColumnIndex("notificationStatus"));

        return msg;
    }


    /**
     * Leaves out rowId so the provider assigns _ID on insert. senderId goes through
     * ChatPolicyHelper.toLowerCaseSafe before it is stored, so later comparisons against
     * "localuser" see the stored form.
     */
    public static ContentValues toValues(final ChatMessage msg) {
        ContentValues values = new ContentValues();
        values.put("localConvId", msg.getLocalConvId());
        values.put("serverConvId", msg.getServerConvId());
        values.put("messageContent", msg.getMessageContent());
        values.put("status", msg.getStatus());
        values.put("reason", msg.getReason());
        values.put("type", msg.getType());
        values.put("senderId",
                ChatPolicyHelper.toLowerCaseSafe(msg.getSenderId()));
        values.put("timestamp", msg.getTimestamp());
        values.put("deliveryStatus", msg.getDeliveryStatus());
        values.put("msgServerId", msg.getMsgServerId());
        values.put("notificationStatus", msg.getNotificationStatus());
        return values;
    }

    public long getRowId() {
        return rowId;
    }

    public String getMsgServerId() {
        return msgServerId;
    }

    public long getLocalConvId() {
        return localConvId;
    }

    public String getServerConvId() {
        return serverConvId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getType() {
        return type;
    }

    public String getSenderId() {
        return senderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public int getNotificationStatus() {
        return notificationStatus;
    }

    /**
     * Returns the new row id, or -1 if the provider returns no URI or anything throws. After a
     * successful insert it starts outgoing processing, but only for messages whose senderId is
     * "localuser", so received messages do not trigger it.
     */
    public static long insert(final ContentValues msgDetails) {
        long rowId = -1;

        final Context context = MaaS360SecureChatApplication.getInstance();
        try {
            final Uri uri = context.getContentResolver().insert(MessageContract.CONTENT_URI,
                    msgDetails);
            if (uri != null) {
                // parseId takes the id from the last path segment of the returned URI.
                rowId = ContentUris.parseId(uri);
                // start the process only if the msg is by local user
                final String senderId = msgDetails.getAsString("senderId");
                if (!TextUtils.isEmpty(senderId)
                        && "localuser".equals(senderId)) {
                    OutgoingMessageService.startProcessing();
                }
            } else {
                FileLogger.debug(TAG, "Inserting msg failed");
            }
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Inserting msg in db failed");
        }
        return rowId;
    }

    /**
     * Ids of 0 or below are ignored. Only rows in this conversation that came from other senders
     * and are still "unread" become "read"; the local user's own messages keep their status.
     */
    public static void markConversationRead(final long localConvId) {
        if (localConvId > 0) {
            try {
                final ContentValues value = new ContentValues();
                value.put("status", "read");

                final Context context = MaaS360SecureChatApplication.getInstance();
                final int affected = context.getContentResolver().update(
                        MessageContract.buildUriWithConversationId(localConvId),
                        value,
                        "senderId != ? AND status = ?",
                        new String[] { "localuser",
                                "unread" });
                if (affected != -1) {
                    FileLogger.debug(TAG, "All messages marked as read for conversation : "
                            + localConvId);
                } else {
                    FileLogger
                            .debug(TAG, "Marking all messages as read failed for conversation : "
                                    + localConvId);
                }
            } catch (final Exception ex) {
                FileLogger.error(TAG, ex, "Updating msg status to read in db failed");
            }
        }
    }

    /**
     * Returns the first row for this id as a message, or null when there is no row, the cursor is
     * null or the query throws; the cursor is closed in every case.
     */
    public static ChatMessage findById(final long id) {
        Cursor cursor = null;
        ChatMessage message = null;
        try {
            final Context ctx = MaaS360SecureChatApplication.getInstance();
            cursor = ctx.getContentResolver().query(MessageContract.buildUriWithId(id),
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    message = fromCursor(cursor);
                }
            }

        } catch (Exception ex) {
            FileLogger.error(TAG, ex, "Exception while querying for message");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Returns null when the cursor is null or the query throws before the list exists, and an
     * empty list when no rows match. If reading fails partway, the list holds the rows read so
     * far. Results are in the order given by sortOrder.
     */
    public static List<ChatMessage> queryList(final String selection,
            final String[] selArgs,
            final String sortOrder) {

        List<ChatMessage> msgList = null;
        Cursor cursor = null;

        try {
            final Context context = MaaS360SecureChatApplication.getInstance();

            cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
                    null,
                    selection,
                    selArgs,
                    sortOrder);

            if (cursor != null) {
                msgList = new ArrayList<ChatMessage>();
                while (cursor.moveToNext()) {
                    msgList.add(fromCursor(cursor));
                }
            }
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Exception while fetching msg details");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msgList;
    }

    /**
     * Does nothing for null values. The debug line is written whenever update returns, whatever
     * number of rows it changed.
     */
    public static void updateById(final ContentValues msgDetails, final long id) {
        if (msgDetails != null) {
            try {
                final Context context = MaaS360SecureChatApplication.getInstance();

                context.getContentResolver().update(
                        MessageContract.buildUriWithId(id),
                        msgDetails, null,
                        null);

                FileLogger.debug(TAG, " message updated successfully ");
            } catch (final Exception ex) {
                FileLogger.error(TAG, ex, "message updation failed ");
            }
        }
    }

    /**
     * Looks up by msgServerId and returns the first matching row or null; insertIfAbsent relies on
     * this for its duplicate check.
     */
    public static ChatMessage findByServerId(final String msgServerId) {

        Cursor cursor = null;
        ChatMessage msg = null;
        try {
            final Context ctx = MaaS360SecureChatApplication.getInstance();
            cursor = ctx.getContentResolver()
                    .query(MessageContract.buildUriWithServerId(msgServerId),
                            null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    msg = fromCursor(cursor);
                }
            }

        } catch (Exception ex) {
            FileLogger.error(TAG, ex, "Exception while querying for message");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msg;

    }

    /**
     * Builds one delete per conversation id and sends them together in a single applyBatch call.
     * Any failure is only logged; an empty array gives an empty batch.
     */
    public static void deleteBatch(final long[] localConvIds) {
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < localConvIds.length; i++) {
            operations.add(ContentProviderOperation.newDelete(
                    MessageContract.buildUriWithConversationId(localConvIds[i])).build());
        }

        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .applyBatch("com.example.securechat.provider", operations);
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Exception while delete - batch operation in messages");
        }
    }

    /**
     * All operations share one ContentValues. No selection is used, so every row in each listed
     * conversation becomes "read", including the local user's messages, unlike
     * markConversationRead.
     */
    public static void markReadBatch(final long[] localConvIds) {
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        final ContentValues value = new ContentValues();
        value.put("status", "read");
        for (int i = 0; i < localConvIds.length; i++) {
            operations.add(ContentProviderOperation.newUpdate(
                    MessageContract.buildUriWithConversationId(localConvIds[i]))
                    .withValues(value)
                    .build());
        }

        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .applyBatch("com.example.securechat.provider", operations);
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex,
                    "Exception while marking messages as read - batch operation in messages");
        }
    }

    /**
     * Sets every "unread" row in the table to "read", whoever the sender is.
     */
    public static void markAllRead() {
        FileLogger.debug(TAG, "Marking all messages as read");
        final ContentValues value = new ContentValues();
        value.put("status", "read");
        final String selection = "status = ?";
        final String[] selArgs = { "unread" };

        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .update(MessageContract.CONTENT_URI, value, selection, selArgs);
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Exception while marking messages as read ");
        }
    }

    /**
     * Returns messages from other senders whose notificationStatus is not 2; rows at 0 and at 1
     * are both included. The selection matches markAllNotified, so a call to that method
     * afterwards marks this same set as notified.
     */
    public static List<ChatMessage> listUnnotified(final String order) {
        return queryList("notificationStatus != ? AND senderId != ? ",
                new String[] {
                        String.valueOf(2),
                        "localuser" },
                order);
    }

    /**
     * Sets notificationStatus to 1 on each incoming row not at 2, so rows already at 1 are
     * rewritten unchanged and dismissed rows stay at 2.
     */
    public static void markAllNotified() {
        final ContentValues value = new ContentValues();
        value.put("notificationStatus", 1);
        final String selection =
                "notificationStatus != ? AND senderId != ? ";
        final String[] selArgs = { String.valueOf(2),
                "localuser"
        };

        try {

            final int affected = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .update(MessageContract.CONTENT_URI, value,
                            selection, selArgs);

            FileLogger.debug(TAG, " messages updated successfully as notified : "
                    + affected);
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "message updation to notified failed ");
        }
    }

    /**
     * Counts every row the conversation URI returns; 0 comes back when the query fails.
     */
    public static int countForConversation(final long localConvId) {
        Cursor cursor = null;
        int noOfConvs = 0;
        try {
            final Context ctx = MaaS360SecureChatApplication.getInstance();
            cursor = ctx.getContentResolver().query(
                    MessageContract.buildUriWithConversationId(localConvId),
                    null, null, null, null);
            // A null cursor makes this call throw, and the catch then leaves the count at 0.
            noOfConvs = cursor.getCount();

        } catch (Exception ex) {
            FileLogger.error(TAG, ex, "Exception while querying for number of messages");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return noOfConvs;
    }

    /**
     * Deletes every row at the base URI with no selection.
     */
    public static void deleteAll() {
        FileLogger.debug(TAG, " Deleting all messages from db");
        try {

            final Context context = MaaS360SecureChatApplication.getInstance();
            context.getContentResolver().delete(
                    MessageContract.CONTENT_URI,
                    null, null);
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Exception while deleting messages");
        }
    }

    /**
     * Moves every row at 1 to 2 across all conversations; rows at 0 are left as they are.
     */
    public static void markAllDismissed() {
        final ContentValues value = new ContentValues();
        value.put("notificationStatus", 2);
        final String selection =
                "notificationStatus = ? ";
        final String[] selArgs = { String.valueOf(1) };

        try {

            final int affected = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .update(MessageContract.CONTENT_URI, value,
                            selection, selArgs);

            FileLogger.debug(TAG, " messages updated successfully as dismissed : "
                    + affected);
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "message updation to dismissed state failed ");
        }
    }

    /**
     * Same 1 to 2 change as markAllDismissed, limited to one conversation by its local id.
     */
    public static void dismissConversation(final long localConvId) {
        final ContentValues value = new ContentValues();
        value.put("notificationStatus", 2);

        final String selection = "notificationStatus = ? AND localConvId = ?";

        final String[] selArgs = { String.valueOf(1),
                String.valueOf(localConvId) };

        try {
            final int affected = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .update(MessageContract.CONTENT_URI, value,
                            selection, selArgs);

            FileLogger.debug(TAG, " messages updated successfully as dismissed : "
                    + affected
                    + " for conversation : " + localConvId);
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "message updation to dismissed state failed for conversation : " + localConvId);
        }
    }

    /**
     * Inserts only when findByServerId finds no row with this server id. The result is -1 both for
     * a duplicate and for a failed insert, so callers cannot tell them apart. Unlike insert, it
     * never starts outgoing processing.
     */
    public static long insertIfAbsent(final ContentValues msg, final String msgServerId) {
        long rowId = -1;

        final Context context = MaaS360SecureChatApplication.getInstance();
        try {
            //Checking if it is already in db
            final ChatMessage existing = findByServerId(msgServerId);
            if (existing != null) {
                FileLogger.debug(TAG, "A msg with same server Id already exists in db");
            } else {
                final Uri uri = context.getContentResolver().insert(
                        MessageContract.CONTENT_URI, msg);
                if (uri != null) {
                    rowId = ContentUris.parseId(uri);
                } else {
                    FileLogger.debug(TAG, "Inserting msg failed");
                }
            }
        } catch (final Exception ex) {
            FileLogger.error(TAG, ex, "Inserting msg in db failed");
        }
        return rowId;
    }

}
