/*
 * Creates and upgrades the chat database at schema version 2, and stores the account configuration
 * it is given. One shared helper comes from loadMigrationState. onCreate builds a fresh file and
 * onUpgrade migrates an older one; each runs all of its statements in a single transaction.
 * onUpgrade keeps the versions it sees in fields, so getOldVersion can report an upgrade.
 * saveAccountDetails writes or refreshes the stored account from a start-up map, then starts the
 * service that checks the push registration token.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.gcm.ChatGCMNotificationsService;
import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Singleton database helper for the secure chat database ({@code MaaS_SecureChat.db}). It keeps
 * the versions seen during a migration, see {@link #onUpgrade(SQLiteDatabase, int, int)}.
 */
public class ChatDatabaseHelper extends EncryptedChatDatabase {

	private static final String TAG = ChatDatabaseHelper.class.getSimpleName();

	/**
	 * The shared instance is built lazily by loadMigrationState and then reused on every later
	 * call.
	 */
	private static ChatDatabaseHelper instance = null;

	// Private constructor, since this is a singleton
	private ChatDatabaseHelper(Context context) {
		// Schema version 2 is passed to the base helper, and it is the value that onUpgrade's loop
		// counts up to.
		super(context, "MaaS_SecureChat.db", TrackedCursor.getFactory(), 2);
	}

	/**
	 * Returns the singleton instance of the helper, creating it on first use.
	 * 
	 * @param context
	 *            the context to use
	 */
	public static ChatDatabaseHelper loadMigrationState(Context context) {
		// The outer test avoids locking once the helper exists. The inner test stops two threads
		// that both saw null from each building a helper.
		if (instance == null) {
			synchronized (ChatDatabaseHelper.class) {
				if (instance == null) {
					instance = new ChatDatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Both stay -1 until onUpgrade runs, and newVersion is set only when the upgrade transaction
	 * succeeds.
	 */
	private int oldVersion = -1;
	private int newVersion = -1;

	/**
	 * Enables foreign key constraints when the database is writable.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(SQLiteDatabase db) {
		FileLogger.debug(TAG, "Creating secure chat DB");
		try {
			// If any statement throws, setTransactionSuccessful is skipped and endTransaction
			// rolls back the whole schema. The exception is only logged, so onCreate still returns
			// normally.
			db.beginTransaction();
			if (db.isOpen()) {
				db.execSQL(UserAccountTable.getCreateSql());
				db.execSQL(ConversationTable.getCreateSql());
				db.execSQL(ContactTable.getCreateSql());
				db.execSQL(ConversationParticipantTable.getCreateSql());
				db.execSQL(MessageContract.getCreateStatement());
				db.execSQL(LyncApplicationTable.getCreateSql());
				db.execSQL(LyncServerConversationContract.getCreateStatement());
				db.execSQL(OutgoingMessageContract.getCreateStatement());
				db.execSQL(SearchResultsContract.getCreateStatement());
				db.execSQL(UserProfileContract.getCreateStatement());
				db.execSQL(ChatCertStoreTable.getCreateSql());
				// Copies the latest message, sender and time onto its Conversation, but only if
				// the row is not older than lastUpdateTime and is either text or one of two named
				// events. It also adds one to unreadMsgCount for unread text not sent by
				// 'localuser'.
				db.execSQL("CREATE TRIGGER IF NOT EXISTS conversationMsgUpdate AFTER INSERT ON Message BEGIN UPDATE Conversation SET convStatus = 0 , latestMsg = new.messageContent, lastUpdateTime = new.timestamp, latestMsgSenderId = new.senderId WHERE _id = new.localConvId AND lastUpdateTime <= new.timestamp AND ( new.type = 'text' OR ( new.type = 'event' AND new.messageContent = 'inviteAcceptedElsewhere') OR (new.type = 'event' AND new.messageContent = 'missedConversation')); UPDATE Conversation SET unreadMsgCount = unreadMsgCount + 1 WHERE _id = new.localConvId AND new.senderId != 'localuser'  AND new.type = 'text' AND new.status = 'unread' ; END ;");
				// Undoes that increment only when a message from someone else changes from
				// 'unread' to 'read'.
				db.execSQL("CREATE TRIGGER IF NOT EXISTS conversationMsgCountDec AFTER UPDATE OF status ON Message BEGIN UPDATE Conversation SET unreadMsgCount = unreadMsgCount - 1 WHERE _id = new.localConvId AND new.senderId != 'localuser' AND new.status = 'read' AND old.status = 'unread' ; END ;");
				// Queues each new text from 'localuser' with deliveryStatus 'new' into
				// OutgoingMessage, with retryCount 0 and nextRetryTime 0.
				db.execSQL("CREATE TRIGGER IF NOT EXISTS outgoingMessageInsert AFTER INSERT ON Message WHEN new.senderId = 'localuser' AND new.type = 'text' AND new.deliveryStatus = 'new' BEGIN INSERT INTO OutgoingMessage ( messageId, chatServer, localConvId, retryCount, nextRetryTime) VALUES (new._id, 'LYNC_2013' ,new.localConvId, 0, 0 ); END ;");
				// These steps repeat the version 2 case of onUpgrade, so a new database gets the
				// same schema as an upgraded one. Each ALTER must come after the CREATE of its
				// table.
				db.execSQL("ALTER TABLE Conversation ADD latestMsgSenderId text");
				db.execSQL("ALTER TABLE Contact ADD isMyContact integer DEFAULT 0");
				db.execSQL("ALTER TABLE LyncApplication ADD isConversationHistoryEnabled text");
				db.execSQL("ALTER TABLE LyncApplication ADD conversationLogs text");
				db.execSQL("ALTER TABLE LyncApplication ADD communicationHref text");
				db.execSQL("ALTER TABLE LyncApplication ADD lastFetchedConversationLogHref text");
				db.execSQL(LyncConversationLogsTable.getCreateSql());
				db.execSQL("ALTER TABLE LyncApplication ADD myGroupsHref text");
				db.execSQL(GroupTable.getCreateSql());
				db.execSQL(ContactGroupTable.getCreateSql());
				db.execSQL("ALTER TABLE LyncApplication ADD conversationLogUrlOffset integer DEFAULT 0");
				db.execSQL("ALTER TABLE LyncApplication ADD myGroupMembershipsHref text");
			} else {
				FileLogger.error(TAG, "DB connection is closed, did not exec the SQL for onCreate");
			}
			// This is also reached on the closed-connection branch, where the transaction holds no
			// statements.
			db.setTransactionSuccessful();
			FileLogger.debug(TAG, "Secure chat DB creation successful");
		} catch (Exception ex) {
			FileLogger.error(TAG, ex, " Exception while executing DB queries");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Applies the schema changes of every version after {@code oldVersion} up to
	 * {@code newVersion} and remembers both versions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		FileLogger.debug(TAG, "Upgrading secure chat database from old version: " + oldVersion
				+ ",to new version: " + newVersion);

		FileLogger.info(TAG, "Upgrading secure chat database from old version: " + oldVersion
                + ",to new version: " + newVersion);

		// Stored before the transaction starts, so getOldVersion reports it even if the upgrade
		// fails.
		this.oldVersion = oldVersion;

		try {
			db.beginTransaction();
			// Applies one version step at a time. From 1 to 2 the loop runs once with i = 2; from
			// 2 to 2 it runs zero times. A version with no case changes nothing.
			for (int i = oldVersion + 1; i <= newVersion; i++) {
				switch (i) {
				case 2:
					if (db.isOpen()) {
						db.execSQL("ALTER TABLE Conversation ADD latestMsgSenderId text");
						FileLogger.info(TAG,"ExecSql V2_ALTER_CONVERSATION_ADD_LATEST_MSG_SENDER_ID successful");
						// The trigger is dropped and recreated so that its body sets the new
						// latestMsgSenderId column. CREATE IF NOT EXISTS alone would leave an
						// existing trigger unchanged.
						db.execSQL("DROP TRIGGER IF EXISTS conversationMsgUpdate");
						FileLogger.info(TAG,"message insert trigger dropped");
						db.execSQL("CREATE TRIGGER IF NOT EXISTS conversationMsgUpdate AFTER INSERT ON Message BEGIN UPDATE Conversation SET convStatus = 0 , latestMsg = new.messageContent, lastUpdateTime = new.timestamp, latestMsgSenderId = new.senderId WHERE _id = new.localConvId AND lastUpdateTime <= new.timestamp AND ( new.type = 'text' OR ( new.type = 'event' AND new.messageContent = 'inviteAcceptedElsewhere') OR (new.type = 'event' AND new.messageContent = 'missedConversation')); UPDATE Conversation SET unreadMsgCount = unreadMsgCount + 1 WHERE _id = new.localConvId AND new.senderId != 'localuser'  AND new.type = 'text' AND new.status = 'unread' ; END ;");
						FileLogger.info(TAG,"message insert trigger recreation successful");
						db.execSQL("ALTER TABLE Contact ADD isMyContact integer DEFAULT 0");
						FileLogger.info(TAG,"ExecSql V2_ALTER_CONTACTS_ADD_IS_MY_CONTACT successful");
						db.execSQL("ALTER TABLE LyncApplication ADD isConversationHistoryEnabled text");
						FileLogger.info(TAG,"ExecSql V2_ALTER_LYNC_APPLICATION_ADD_CONV_HISTORY_ENABLED successful");
						db.execSQL("ALTER TABLE LyncApplication ADD conversationLogs text");
						FileLogger.info(TAG,"ExecSql V2_ALTER_LYNC_APPLICATION_ADD_CONVERSATION_LOGS_HREF successful");
						db.execSQL("ALTER TABLE LyncApplication ADD communicationHref text");
						FileLogger.info(TAG,"ExecSql V2_ALTER_LYNC_APPLICATION_ADD_COMMUNICATION_HREF successful");
						db.execSQL("ALTER TABLE LyncApplication ADD lastFetchedConversationLogHref text");
						FileLogger.info(TAG,"ExecSql V2_ALTER_LYNC_APPLICATION_ADD_LAST_FETCHED_CONVERSATION_LOG_HREF successful");
						db.execSQL("ALTER TABLE LyncApplication ADD conversationLogUrlOffset integer DEFAULT 0");
						FileLogger.info(TAG,"ExecSql V2_ALTER_LYNC_APPLICATION_ADD_CONVERSATION_LOG_URL_OFFSET successful");
						db.execSQL(LyncConversationLogsTable.getCreateSql());
						FileLogger.info(TAG,"conversation logs table creation successful");
						db.execSQL("ALTER TABLE LyncApplication ADD myGroupsHref text");
						FileLogger.info(TAG,"ExecSql V2_ALTER_LYNCAPPLICATION_ADD_MY_GROUPS_HREF");
						db.execSQL(GroupTable.getCreateSql());
						FileLogger.info(TAG,"ExecSql Groups Table Creation");
						db.execSQL(ContactGroupTable.getCreateSql());
						FileLogger.info(TAG,"ExecSql ContactGroup Table Creation");
						// The same drop-and-recreate step makes the outgoing queue trigger match
						// the one onCreate installs.
						db.execSQL("DROP TRIGGER IF EXISTS outgoingMessageInsert");
						FileLogger.info(TAG,"message insert in outgoing queue trigger dropped");
						db.execSQL("CREATE TRIGGER IF NOT EXISTS outgoingMessageInsert AFTER INSERT ON Message WHEN new.senderId = 'localuser' AND new.type = 'text' AND new.deliveryStatus = 'new' BEGIN INSERT INTO OutgoingMessage ( messageId, chatServer, localConvId, retryCount, nextRetryTime) VALUES (new._id, 'LYNC_2013' ,new.localConvId, 0, 0 ); END ;");
						FileLogger.info(TAG,"message insert in outgoing queue trigger recreation successful");
						db.execSQL("ALTER TABLE LyncApplication ADD myGroupMembershipsHref text");
					}
					break;

				}
			}
			// Only a run with no exception commits and records newVersion. Otherwise every step
			// rolls back and newVersion keeps its earlier value.
			db.setTransactionSuccessful();
			this.newVersion = newVersion;
		} catch (Exception e) {
			// The failure is logged and not rethrown, so the caller sees a normal return.
			FileLogger.error(TAG, e, "Exception during upgrade of Chat DB");
			FileLogger.logMessageWithCause(TAG, "Exception during upgrade of Chat DB", e);
		} finally {
			db.endTransaction();
		}

		FileLogger.debug(TAG, "Database upgrade completed.");

		FileLogger.info(TAG, "Database upgrade completed.");
	}

	/**
	 * Returns the oldVersion of the DB, during an attempt to upgrade.
	 * <p>
	 * Note: This method will return -1 in case DB is not in upgrade state. That is
	 * {@link #onUpgrade(SQLiteDatabase, int, int)} has not been invoked
	 * 
	 * @return the oldVersion
	 */
	public int getOldVersion() {
		return oldVersion;
	}

	/**
	 * Overwrites the value getOldVersion reports; setting -1 makes it report no upgrade again.
	 */
	public void setOldVersion(int oldVersion) {
		this.oldVersion = oldVersion;
	}

	public void saveAccountDetails(
			final Map<String, String> startUpData) {
		// A null or empty map is rejected before anything is stored. A key missing from a
		// non-empty map just gives a null value.
		if (startUpData == null || startUpData.size() == 0) {
			FileLogger.error(TAG, "Start Up Data null while setting account details.");
			throw new IllegalStateException("Empty start up data");
		}
		String userName = startUpData.get("SECURE_CHAT_USERNAME");
		String domain = startUpData.get("SECURE_CHAT_DOMAIN");
		String url = startUpData.get("SECURE_CHAT_STARTUP_DATA_0");
		// With no stored account, a new one is created. An existing account is refreshed only when
		// the chat policy requires workplace-account authentication; otherwise it is left as it
		// is.
		AccountDetails currentAccount = AccountDetails.loadAccount();

		// The new account gets null token, display name and chat user id, -1 for token validity
		// and last login time, 'Online' presence, and settings built by ChatPolicyHelper.
		if (currentAccount == null) {
			AccountDetails accountDetails = new AccountDetails(userName, domain, url, null, -1, -1,
					"Online", ChatPolicyHelper.buildSettingsString(), null,
					null);
			ContentValues values = AccountDetails.toContentValues(accountDetails);
			AccountDetails.saveAccount(values);
			FileLogger.debug(TAG, "Saved account configuration received from MaaS");
		} else if (MaaS360AppPolicy.getChatPolicy().shouldAuthenticateUsingWorkplaceAccount()) {
			// User name, domain and URL come from the map, and the token, times, presence, display
			// name and chat user id are carried over. The settings are passed through SettingInfo
			// and re-serialized.
			SettingInfo settingInfo = SettingInfo.fromJson(currentAccount.getSettings());
			AccountDetails updatedAccount = new AccountDetails(userName, domain, url,
					currentAccount.getAuthToken(), currentAccount.getAuthTokenValidity(),
					currentAccount.getLastLoginTime(), currentAccount.getPresence(),
					settingInfo.toJson(), currentAccount.getDisplayName(),
					currentAccount.getChatUserId());
			ContentValues values = AccountDetails.toContentValues(updatedAccount);
			AccountDetails.saveAccount(values);
			FileLogger.debug(TAG, "Updated account configuration received from MaaS");
		}
		// This runs on every call that passes the input check, even if the account was untouched.
		// The sender id is stored, possibly as null, and the token check is requested.
		String gcmSenderId = startUpData.get("SECURE_CHAT_STARTUP_DATA_1");
		ProfileKeyStore.put("gcmSenderId", gcmSenderId);
		BroadcastSender.startService("ACTION_CHECK_AND_FETCH_GCM_REGISTRATION_TOKEN",
				null, ChatGCMNotificationsService.class);
	}
}
