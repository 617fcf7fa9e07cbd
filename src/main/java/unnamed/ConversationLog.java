/*
 * Stores one conversation-log row (log URI, transcript URI, thread id, status, retry count and
 * timestamp) and offers static helpers that query, update, delete and retry-mark rows in one table
 * through the application's content resolver. fromCursor and toContentValues use the same six
 * column names, so query helpers build objects with fromCursor and markForRetry writes them back
 * with toContentValues. Retry handling takes two steps: getPendingRetryLogs selects rows with
 * status 'received' and retryCount below 3, then markForRetry raises each count in one batch.
 * Every helper catches exceptions and logs them, then returns null or nothing instead of throwing.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.ArrayList;
import java.util.List;

public class ConversationLog {

	private static final String TAG = ConversationLog.class.getSimpleName();
	private String conversationLogUri;
	private String conversationLogTranscriptUri;
	private String threadId;
	private String status;
	private int retryCount;
	private long logTimestamp;

	/**
	 * retryCount starts at 0, so a new log with status 'received' stays in the pending-retry
	 * selection until markForRetry has raised its count three times.
	 */
	public ConversationLog(String conversationLogUri,
			String conversationLogTranscriptUri, String threadId,
			String status, long timestamp) {
		super();
		this.conversationLogUri = conversationLogUri;
		this.conversationLogTranscriptUri = conversationLogTranscriptUri;
		this.threadId = threadId;
		this.status = status;
		this.retryCount = 0;
		this.logTimestamp = timestamp;
	}

	/**
	 * Leaves every field at its default so that fromCursor can fill them in directly.
	 */
	public ConversationLog() {

	}

	/**
	 * Reads the row the cursor is already on, looking each column up by name, so the query
	 * projection must include all six columns. The cursor is neither moved nor closed here; that
	 * is left to the caller's loop.
	 */
	public static ConversationLog fromCursor(Cursor cursor) {
		ConversationLog log = new ConversationLog();
		log.conversationLogUri = cursor.getString(cursor
				.getColumnIndex("conversationLogUri"));
		log.conversationLogTranscriptUri = cursor
				.getString(cursor
						.getColumnIndex("conversationLogTranscriptUri"));
		log.threadId = cursor.getString(cursor
				.getColumnIndex("threadId"));
		log.status = cursor.getString(cursor
				.getColumnIndex("status"));
		log.retryCount = cursor.getInt(cursor
				.getColumnIndex("retryCount"));
		log.logTimestamp = cursor.getLong(cursor
				.getColumnIndex("logTimestamp"));

		return log;
	}

	/**
	 * Writes all six fields under the same column names fromCursor reads, so a row survives a load
	 * and store unchanged; markForRetry then overwrites retryCount in the result.
	 */
	public static ContentValues toContentValues(ConversationLog log) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("conversationLogUri",
				log.getConversationLogUri());
		contentValues.put(
				"conversationLogTranscriptUri",
				log.getConversationLogTranscriptUri());
		contentValues.put("threadId",
				log.getThreadId());
		contentValues.put("status", log.getStatus());
		contentValues.put("retryCount", log.getRetryCount());
		contentValues.put("logTimestamp",
				log.getLogTimestamp());
		return contentValues;
	}

	public String getConversationLogUri() {
		return conversationLogUri;
	}

	public String getConversationLogTranscriptUri() {
		return conversationLogTranscriptUri;
	}

	public String getThreadId() {
		return threadId;
	}

	public String getStatus() {
		return status;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public long getLogTimestamp() {
		return logTimestamp;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows or the query fails. The
	 * projection holds only conversationLogUri, which is why column index 0 is read.
	 */
	public static List<String> getConversationLogHrefs() {
		Cursor cursor = null;
		List<String> conversationLogHrefs = null;
		try {
			cursor = MaaS360SecureChatApplication
					.getInstance()
					.getContentResolver()
					.query(LyncConversationLogsTable.contentUri,
							new String[] { "conversationLogUri" },
							null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				conversationLogHrefs = new ArrayList<String>();
				while (cursor.moveToNext()) {
					String href = cursor.getString(0);
					conversationLogHrefs.add(href);
				}
			}
		} catch (Exception e) {
			FileLogger.error(TAG,
					"Exception while fetching conversation log hrefs");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversationLogHrefs;
	}

	/**
	 * Unlike getConversationLogHrefs, an empty result gives an empty list; null comes back only if
	 * the resolver returned no cursor or threw before the list was made. If reading fails partway,
	 * the rows read so far are returned.
	 */
	public static List<ConversationLog> getConversationLogs(String where,
			String[] wargs, String orderBy) {
		Cursor cursor = null;
		List<ConversationLog> conversationLogList = null;
		try {
			cursor = MaaS360SecureChatApplication
					.getInstance()
					.getContentResolver()
					.query(LyncConversationLogsTable.contentUri, null, where,
							wargs, orderBy);

			if (cursor != null) {
				conversationLogList = new ArrayList<ConversationLog>();
				while (cursor.moveToNext()) {
					conversationLogList.add(fromCursor(cursor));
				}
			}
		} catch (Exception e) {
			FileLogger
					.error(TAG, e, "Exception while fetching conversation log");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversationLogList;
	}
	
	/**
	 * Same flow as getConversationLogs, but it projects only conversationLogUri and collects
	 * column 0 as strings.
	 */
	public static List<String> getConversationLogUrls(String where,
			String[] wargs, String orderBy) {
		Cursor cursor = null;
		List<String> conversationLogUrls = null;
		try {
			cursor = MaaS360SecureChatApplication
					.getInstance()
					.getContentResolver()
					.query(LyncConversationLogsTable.contentUri, new String[] { "conversationLogUri" }, where,
							wargs, orderBy);

			if (cursor != null) {
				conversationLogUrls = new ArrayList<String>();
				while (cursor.moveToNext()) {
					conversationLogUrls.add(cursor.getString(0));
				}
			}
		} catch (Exception e) {
			FileLogger
					.error(TAG, e, "Exception while fetching conversation log Urls");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversationLogUrls;
	}
	
	/**
	 * Rows are matched by conversationLogUri through a bound argument. The success message depends
	 * only on the result not being -1, so an update that matches zero rows is still logged as
	 * successful.
	 */
	public static void updateConversationLog(String conversationLogUri,
			ContentValues contentValues) {
		Context context = MaaS360SecureChatApplication.getInstance();
		int rowsUpdated = -1;
		try {
			rowsUpdated = context
					.getContentResolver()
					.update(LyncConversationLogsTable.contentUri,
							contentValues,
							"conversationLogUri = ? ", new String[] { conversationLogUri });
			if (rowsUpdated != -1) {
				FileLogger
						.debug(TAG, "Updating conversation log entry successful");
			} else {
				FileLogger.debug(TAG, "Updating conversation log entry failed");
			}
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Updating conversation log entry failed");
		}
	}

	/**
	 * A null selection deletes every row in the table.
	 */
	public static void deleteAllConversationLogs() {
		FileLogger.debug(TAG,
				" Deleting all lync conversation logs from db");
		try {
			MaaS360SecureChatApplication
					.getInstance()
					.getContentResolver()
					.delete(LyncConversationLogsTable.contentUri, null, null);

		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Exception while deleteing lync conversation logs");
		}
	}

	/**
	 * Each pending log becomes one update keyed by its URI, carrying all its values with
	 * retryCount plus one. For example, a log at count 2 is stored as 3 and no longer matches
	 * getPendingRetryLogs. All updates go through one applyBatch call on the provider authority.
	 */
	public static void markForRetry() {
		try {
			List<ConversationLog> urlsToUpdate = getPendingRetryLogs();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			if (urlsToUpdate != null && !urlsToUpdate.isEmpty()) {
				FileLogger.debug(TAG, "Marking : " + urlsToUpdate.size()
						+ " conversation logs for retry");
				for (ConversationLog log : urlsToUpdate) {
					ContentValues contentValues = ConversationLog
							.toContentValues(log);
					contentValues.put("retryCount",
							log.getRetryCount() + 1);
					ContentProviderOperation operation = ContentProviderOperation
							.newUpdate(LyncConversationLogsTable.contentUri)
							.withSelection(
									"conversationLogUri = ? ",
									new String[] { log
											.getConversationLogUri() })
							.withValues(contentValues).build();
					operations.add(operation);
				}

				if (!operations.isEmpty()) {
					MaaS360SecureChatApplication
							.getInstance()
							.getContentResolver()
							.applyBatch(
									"com.example.securechat.provider",
									operations);
					FileLogger
							.debug(TAG,
									"Number of conversation logs updated successfully : "
											+ operations.size());
				}
			}
		} catch (Exception e) {
			FileLogger
					.error(TAG, e,
							"Exception while updating conversation logs");
		}
	}

	
	/**
	 * Selects status equal to the quoted literal 'received' and retryCount below 3, inside
	 * parentheses. The values are written into the clause itself, so no selection arguments are
	 * passed.
	 */
	public static List<ConversationLog> getPendingRetryLogs() {
		String where = new QueryBuilder()
				.openParen()
				.append("status")
				.equalTo("'received'")
				.and()
				.append("retryCount")
				.lessThan(3)
				.closeParen().build();
		return getConversationLogs(where, null, null);
	}

	/**
	 * Uses the same condition as getPendingRetryLogs but returns only the log URIs; the two
	 * builders have to be changed together to select the same rows.
	 */
	public static List<String> getPendingRetryLogUrls() {
		String where = new QueryBuilder()
				.openParen()
				.append("status")
				.equalTo("'received'")
				.and()
				.append("retryCount")
				.lessThan(3)
				.closeParen().build();
		return getConversationLogUrls(where, null, null);
	}
	
	/**
	 * Only rows whose status equals policyNonCompliant are removed, and the count the resolver
	 * returns is logged.
	 */
	public static void deleteNonCompliantLogs() {
		FileLogger.debug(TAG,
				"Deleting all policy non complaint conversation logs from db");
		try {
			long rowsDeleted = MaaS360SecureChatApplication
					.getInstance()
					.getContentResolver()
					.delete(LyncConversationLogsTable.contentUri,
							"status = ? ",
							new String[] { "policyNonCompliant" });
			FileLogger.debug(TAG, "No of urls deleted : " + rowsDeleted);

		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Exception while deleteing lync conversation logs");
		}
	}
}
