/*
 * Holds one server-side conversation row (server and local ids, direction, status, creation time,
 * thread id, meeting URI and a set of link hrefs) plus static helpers that insert, look up, update
 * and status-mark these rows through the application's content resolver. An object is built empty
 * for fromCursor, with all links set to empty strings, or from a ConversationInvitation whose
 * conversation link also gives the send and stop paths. fromCursor and toContentValues share one
 * set of column names, so values survive storing and loading. Lookups go through a URI built from
 * the server id, a URI built from the local conversation id, or a selection over the whole table.
 * Every helper logs exceptions instead of throwing them.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationInvitation;

import java.util.ArrayList;
import java.util.List;

/**
 * This objects maps a server created conversation.
 * A single client created local conversation can have multiple server created
 * conversations
 * 
 */
public class ServerConversation {

	/**
	 * Server-assigned id; getServerConversation and updateServerConversation turn it into a row
	 * URI.
	 */
	private String serverConvId;
	/**
	 * Id of the local conversation this row belongs to; several rows may share it, and
	 * markMissedAsFailed and deleteServerConversations select rows by it.
	 */
	private long localConvId;
	/**
	 * Compared with "Incoming" by getPendingIncomingConversations.
	 */
	private String direction;
	/**
	 * Status values used in this file are "Connecting", "missed", "Failed" and "Deleted"; the
	 * invitation constructor copies the invitation's state here.
	 */
	private String status;
	private long timestamp;
	/**
	 * Base path from which the invitation constructor derives sendMsgHref and stopMessagingHref.
	 */
	private String conversationHref;
	private String sendMsgHref;
	private String addParticipantsHref;
	private String participantsHref;
	private String stopMessagingHref;
	private String setTypingHref;
	private String acceptConvInviteHref;
	private String declineConvInviteHref;
	private String messagingHref;
	/**
	 * Holds an empty string rather than null when no online meeting is known, for objects built by
	 * either argument constructor.
	 */
	private String meetingUri;
	private String threadId;

	private static final String TAG = ServerConversation.class.getSimpleName();

	/**
	 * Leaves every string field null; fromCursor relies on this and fills each one from the row.
	 */
	public ServerConversation() {
		super();
	}

	/**
	 * Creates a new ServerConversation object with the given status.
	 * All HREFs are set as empty strings.
	 */
	public ServerConversation(String serverConversationId, long localConvId,
			String direction, String status) {
		this.serverConvId = serverConversationId;
		this.localConvId = localConvId;
		this.direction = direction;
		this.status = status;
		// The timestamp is the local clock at construction time in milliseconds, not a time sent
		// by the server.
		timestamp = System.currentTimeMillis();
		conversationHref = "";
		sendMsgHref = "";
		addParticipantsHref = "";
		participantsHref = "";
		stopMessagingHref = "";
		setTypingHref = "";
		acceptConvInviteHref = "";
		declineConvInviteHref = "";
		messagingHref = "";
		meetingUri = "";
		threadId = "";
	}

	/**
	 * The invitation must carry a conversation link, since its href is dereferenced without a null
	 * check. The accept, decline and messaging links are optional; when one is absent its field
	 * stays null, unlike the empty strings the other constructor sets. addParticipantsHref and
	 * participantsHref are never set here and stay null.
	 */
	public ServerConversation(ConversationInvitation conversationInvitation,
			String conversationId, long localConversationId) {
		this.serverConvId = conversationId;
		this.localConvId = localConversationId;
		this.direction = conversationInvitation.getDirection();
		this.status = conversationInvitation.getState();
		timestamp = System.currentTimeMillis();
		this.threadId = conversationInvitation.getThreadId();
		// A null or empty meeting URI is stored as an empty string, so lookups that skip empty
		// URIs never match this row.
		if (!TextUtils.isEmpty(conversationInvitation.getOnlineMeetingUri())) {
			this.meetingUri = conversationInvitation.getOnlineMeetingUri();
		} else {
			this.meetingUri = "";
		}
		this.conversationHref = conversationInvitation.getLinks()
				.getConversation().getHref();
		if (conversationInvitation.getLinks().getAccept() != null) {
			this.acceptConvInviteHref = conversationInvitation.getLinks()
					.getAccept().getHref();
		}
		if (conversationInvitation.getLinks().getDecline() != null) {
			this.declineConvInviteHref = conversationInvitation.getLinks()
					.getDecline().getHref();
		}
		if (conversationInvitation.getLinks().getMessaging() != null) {
			FileLogger.debug(TAG, "Have the messageing URL");
			this.messagingHref = conversationInvitation.getLinks()
					.getMessaging().getHref();
		} else {
			FileLogger.debug(TAG, "Does not Have the messageing URL");
		}

		// Both paths are appended to the conversation href; for example "/conv/7" gives
		// "/conv/7/messaging/messages" here and "/conv/7/messaging/terminate" for
		// stopMessagingHref.
		this.sendMsgHref = this.conversationHref + "/messaging/messages";

		this.setTypingHref = "";

		this.stopMessagingHref = this.conversationHref + "/messaging/terminate";
	}

	/**
	 * Reads the row the cursor already points at, looking each column up by name, so the
	 * projection must include every column listed here. localConvId is read as an int and widened
	 * to long.
	 */
	public static ServerConversation fromCursor(Cursor cursor) {
		ServerConversation serverConversation = new ServerConversation();
		serverConversation.serverConvId = cursor
				.getString(cursor
						.getColumnIndex("serverConvId"));
		serverConversation.localConvId = cursor
				.getInt(cursor
						.getColumnIndex("localConvId"));
		serverConversation.direction = cursor.getString(cursor
				.getColumnIndex("direction"));
		serverConversation.status = cursor.getString(cursor
				.getColumnIndex("status"));
		serverConversation.timestamp = cursor
				.getLong(cursor
						.getColumnIndex("timestamp"));
		serverConversation.threadId = cursor.getString(cursor
				.getColumnIndex("threadId"));
		serverConversation.conversationHref = cursor
				.getString(cursor
						.getColumnIndex("conversationHref"));
		serverConversation.acceptConvInviteHref = cursor
				.getString(cursor
						.getColumnIndex("acceptConvInviteHref"));
		serverConversation.declineConvInviteHref = cursor
				.getString(cursor
						.getColumnIndex("declineConvInviteHref"));
		serverConversation.messagingHref = cursor
				.getString(cursor
						.getColumnIndex("messagingHref"));
		serverConversation.sendMsgHref = cursor.getString(cursor
				.getColumnIndex("sendMsgHref"));
		serverConversation.setTypingHref = cursor.getString(cursor
				.getColumnIndex("setTypingHref"));
		serverConversation.stopMessagingHref = cursor
				.getString(cursor
						.getColumnIndex("stopMessagingHref"));
		serverConversation.addParticipantsHref = cursor
				.getString(cursor
						.getColumnIndex("addParticipantsHref"));
		serverConversation.participantsHref = cursor.getString(cursor
				.getColumnIndex("participantsHref"));
		serverConversation.meetingUri = cursor.getString(cursor
				.getColumnIndex("meetingUri"));
		return serverConversation;
	}

	/**
	 * Puts every field under the column names fromCursor reads; fields that are null, such as
	 * optional links, are stored as null values.
	 */
	public static ContentValues toContentValues(
			ServerConversation serverConversation) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("serverConvId",
				serverConversation.getServerConvId());
		contentValues.put("localConvId",
				serverConversation.getLocalConvId());
		contentValues.put("direction",
				serverConversation.getDirection());
		contentValues.put("status",
				serverConversation.getStatus());
		contentValues.put("timestamp",
				serverConversation.getTimestamp());
		contentValues.put("threadId",
				serverConversation.getThreadId());
		contentValues.put("conversationHref",
				serverConversation.getConversationHref());
		contentValues
				.put("acceptConvInviteHref",
						serverConversation.getAcceptConvInviteHref());
		contentValues
				.put("declineConvInviteHref",
						serverConversation.getDeclineConvInviteHref());
		contentValues.put("messagingHref",
				serverConversation.getMessagingHref());
		contentValues.put("sendMsgHref",
				serverConversation.getSendMsgHref());
		contentValues.put("setTypingHref",
				serverConversation.getSetTypingHref());
		contentValues
				.put("stopMessagingHref",
						serverConversation.getStopMessagingHref());
		contentValues.put("addParticipantsHref",
				serverConversation.getAddParticipantsHref());
		contentValues
				.put("participantsHref",
						serverConversation.getParticipantsHref());
		contentValues.put("meetingUri",
				serverConversation.getMeetingUri());
		return contentValues;
	}

	public String getServerConvId() {
		return serverConvId;
	}

	public long getLocalConvId() {
		return localConvId;
	}

	public String getDirection() {
		return direction;
	}

	public String getStatus() {
		return status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getConversationHref() {
		return conversationHref;
	}

	public String getSendMsgHref() {
		return sendMsgHref;
	}

	public String getAddParticipantsHref() {
		return addParticipantsHref;
	}

	public String getParticipantsHref() {
		return participantsHref;
	}

	public String getStopMessagingHref() {
		return stopMessagingHref;
	}

	public String getSetTypingHref() {
		return setTypingHref;
	}

	public String getAcceptConvInviteHref() {
		return acceptConvInviteHref;
	}

	public String getDeclineConvInviteHref() {
		return declineConvInviteHref;
	}

	public String getMessagingHref() {
		return messagingHref;
	}

	public String getMeetingUri() {
		return meetingUri;
	}

	public String getThreadId() {
		return threadId;
	}

	/**
	 * Success is judged only by the resolver returning a non-null URI; a failed or throwing insert
	 * is logged and the caller gets no signal.
	 */
	public static void insertServerConversation(ContentValues contentValues) {
		Context context = MaaS360SecureChatApplication.getInstance();
		Uri returnUri = null;
		try {
			returnUri = context.getContentResolver().insert(
					LyncServerConversationContract.CONTENT_URI, contentValues);

			if (returnUri != null) {
				FileLogger.debug(TAG, "Inserting server conversation successful");
			} else {
				FileLogger.debug(TAG, "Inserting server conversation failed");
			}
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Inserting server conversation in db failed");
		}
	}

	/**
	 * A null or empty id skips the query and returns null. Otherwise only the first row at the
	 * server-id URI is read, and null is returned if there is none or the query throws.
	 */
	public static ServerConversation getServerConversation(
			String serverConversationId) {
		ServerConversation serverConversation = null;
		Cursor cursor = null;
		try {
			if (!TextUtils.isEmpty(serverConversationId)) {
				cursor = MaaS360SecureChatApplication
						.getInstance()
						.getContentResolver()
						.query(LyncServerConversationContract
								.buildUriWithServerId(serverConversationId),
								null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					serverConversation = fromCursor(cursor);
				}
			}
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Exception while fetching server conversation details");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return serverConversation;
	}

	/**
	 * The row is chosen by the server-id URI alone, with no extra selection. As in the other
	 * update helpers, any result other than -1, zero rows included, is logged as success.
	 */
	public static void updateServerConversation(String serverConversationId,
			ContentValues contentValues) {
		Context context = MaaS360SecureChatApplication.getInstance();
		int rowsUpdated = -1;
		try {
			rowsUpdated = context
					.getContentResolver()
					.update(LyncServerConversationContract
							.buildUriWithServerId(serverConversationId),
							contentValues, null, null);
			if (rowsUpdated != -1) {
				FileLogger
						.debug(TAG, "Updating server conversation successful");
			} else {
				FileLogger.debug(TAG, "Updating server conversation failed");
			}
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Updating server conversation in db failed");
		}
	}

	/**
	 * Delete all the server conversations belonging to the specified array of
	 * local conversation Ids Instead of deleting, it marks the status of the
	 * server conversation as deleted
	 * 
	 * @param localConversationIds
	 */
	public static void deleteServerConversations(long[] localConversationIds) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// For each local id, the current server id is looked up through LocalConversation, and
		// every other row under that local id's URI is set to "Deleted". For example, local id 5
		// with rows A, B and C and current id B marks A and C, keeping B. A null array throws
		// here, before the try block.
		for (int i = 0; i < localConversationIds.length; i++) {
			String where = "serverConvId != ? ";
			String serverConvId = LocalConversation
					.getServerConvIdById(localConversationIds[i]);
			String[] wargs = new String[] { serverConvId };
			ContentProviderOperation operation = ContentProviderOperation
					.newUpdate(
							LyncServerConversationContract
									.buildUriWithConversationId(String
											.valueOf(localConversationIds[i])))
					.withSelection(where, wargs).withValue(
							"status", "Deleted")
					.build();
			operations.add(operation);
		}

		// All updates run in one applyBatch call; an empty array gives an empty batch, and a
		// failing batch is only logged.
		try {
			MaaS360SecureChatApplication
					.getInstance()
					.getContentResolver()
					.applyBatch("com.example.securechat.provider",
							operations);
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Exception while delete - batch operation in lyncserverconversation");
		}
	}

	/**
	 * Fetch all the server conversations which have an incoming direction and
	 * status as Connecting / missed
	 * 
	 * @return the matching conversations, or null if there are none
	 */
	public static List<ServerConversation> getPendingIncomingConversations() {
		// Direction is a bound argument set to "Incoming" below, while the two statuses are
		// literals inside the IN list.
		String selection = "direction = ? AND status IN ( 'Connecting' , 'missed' ) ";
		Cursor cursor = null;
		List<ServerConversation> serverConvList = null;
		try {
			String[] args = { "Incoming" };
			cursor = MaaS360SecureChatApplication
					.getInstance()
					.getContentResolver()
					.query(LyncServerConversationContract.CONTENT_URI, null,
							selection, args, null);
			if (cursor != null && cursor.getCount() > 0) {
				serverConvList = new ArrayList<ServerConversation>();
				while (cursor.moveToNext()) {
					serverConvList.add(ServerConversation.fromCursor(cursor));
				}
			}
		} catch (Exception e) {
			FileLogger
					.error(TAG, e,
							" exception while reading pending incoming conversations data");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return serverConvList;
	}

	/**
	 * Mark missed conversations as failed.
	 * 
	 * @param localConversationId
	 */
	public static void markMissedAsFailed(long localConversationId) {
		// Only rows of this local conversation whose status is exactly "missed" become "Failed";
		// rows still in "Connecting" are left alone.
		String where = "localConvId = ? AND status = ? ";
		String[] wargs = new String[] { String.valueOf(localConversationId),
				"missed" };
		ContentValues values = new ContentValues();
		values.put("status",
				"Failed");
		Context context = MaaS360SecureChatApplication.getInstance();
		int rowsUpdated = -1;
		try {
			FileLogger.debug(TAG, "Updating all server conversations belonging to local conversation" + localConversationId, " where status is missed to failed");
			rowsUpdated = context
					.getContentResolver()
					.update(LyncServerConversationContract.CONTENT_URI, values,
							where, wargs);
			if (rowsUpdated != -1) {
				FileLogger
						.debug(TAG, "Updating server conversation successful");
			} else {
				FileLogger.debug(TAG, "Updating server conversation failed");
			}
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Updating server conversation in db failed");
		}
	}

	/**
	 * A null selection removes every row in the server-conversation table.
	 */
	public static void deleteAllServerConversations() {
		FileLogger.debug(TAG,
				" Deleting all lync server conversation entries from db");
		try {
			MaaS360SecureChatApplication
					.getInstance()
					.getContentResolver()
					.delete(LyncServerConversationContract.CONTENT_URI, null,
							null);

		} catch (Exception e) {
			FileLogger
					.error(TAG,
							e,
							"Exception while deleting lync server conversation entries");
		}
	}

	/**
	 * A null or empty URI returns null without querying; otherwise the first row whose meetingUri
	 * equals it is returned.
	 */
	public static ServerConversation getByOnlineMeeting(String onlineMeetingUri) {
		ServerConversation serverConversation = null;
		if(!TextUtils.isEmpty(onlineMeetingUri)) {
			String where = "meetingUri = ? ";
			String[] args = new String[] {onlineMeetingUri};
			FileLogger.debug(TAG, "Fetching server conversation details for onlineMeeting");
			serverConversation = queryServerConversation(where, args, null);
		}
		return serverConversation;
	}

	/**
	 * Queries the whole table and returns only the first row, so with a null sortOrder the
	 * provider decides which match comes back when several exist. Returns null when nothing
	 * matches or the query throws.
	 */
	public static ServerConversation queryServerConversation(String selection, String[] selectionArgs, String sortOrder) {
		ServerConversation serverConversation = null;
		Cursor cursor = null;
		try {
			cursor = MaaS360SecureChatApplication
					.getInstance()
					.getContentResolver()
					.query(LyncServerConversationContract.CONTENT_URI, null,
							selection, selectionArgs, sortOrder);
			if (cursor != null && cursor.moveToFirst()) {
				serverConversation = fromCursor(cursor);
			}
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Exception while fetching server conversation details");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return serverConversation;
	}

	/**
	 * Follows the same pattern as getByOnlineMeeting, matching on threadId: an empty id returns
	 * null, and otherwise the first matching row is returned.
	 */
	public static ServerConversation getByThreadId(String meetingThreadId) {
		ServerConversation serverConversation = null;
		if(!TextUtils.isEmpty(meetingThreadId)) {
			String where = "threadId = ? ";
			String[] args = new String[] {meetingThreadId};
			serverConversation = queryServerConversation(where, args, null);
		}
		return serverConversation;
	}
}
