/*
 * Exposes the chat app's SQLCipher database, an encrypted SQLite library, through Android's
 * ContentProvider interface. Each of query, insert, delete and update matches the URI against the
 * shared ChatUriMatcher to get an integer code. The code selects a table, and where the path
 * carries an id it narrows the caller's selection by that id before making one SQL call. Some
 * query codes instead run fixed joins with rawQuery and register a notification URI on the cursor.
 * The write methods call notifyChange on those same URIs so that open cursors reload. onCreate
 * must run first, because it sets the helper that every other method reads.
 */
package com.zalrenex.maas360.android.securechat.contentproviders.internal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.ChatUriMatcher;
import unnamed.ChatDatabaseHelper;
import unnamed.UserAccountTable;
import unnamed.ChatCertStoreTable;
import unnamed.ContactGroupTable;
import unnamed.ContactTable;
import unnamed.ConversationTable;
import unnamed.ConversationListUris;
import unnamed.ConversationParticipantTable;
import unnamed.GroupContactsHeaderUris;
import unnamed.GroupParticipantViewUris;
import unnamed.GroupTable;
import unnamed.LyncApplicationTable;
import unnamed.LyncConversationLogsTable;
import unnamed.LyncServerConversationContract;
import unnamed.UserProfileContract;
import unnamed.MessageContract;
import unnamed.OutgoingMessageContract;
import unnamed.SearchResultsContract;

/**
 * Routes every provider call through integer codes from ChatUriMatcher. A given code names the
 * same table in query, delete and update, but not every code is handled by every method: 14
 * appears only in query, 24 only in delete and update, and 15 and 29 only in update.
 */
public class ContentProviderInternal extends ContentProvider {
    /**
     * Set once in onCreate and read by all four data methods, each of which fetches a readable or
     * writable database from it per call.
     */
    private ChatDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // The helper is built from the instance returned by
        // MaaS360SecureChatApplication.getInstance() rather than from getContext().
        this.dbHelper = ChatDatabaseHelper.loadMigrationState(MaaS360SecureChatApplication.getInstance());
        // Returning true tells Android the provider started successfully.
        return true;
    }

    /**
     * Resolves the URI to a table and filter, or for a few codes to a fixed join. Cursors from the
     * fixed branches and from codes 12 and 20 get a notification URI. The shared path at the end
     * returns a cursor with none, so notifyChange never reaches those cursors.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        // Every later step depends on this code; a code that no case handles leaves tableName null
        // at the final query.
        int uriType = ChatUriMatcher.uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getReadableChatDatabase();
        // Stays null unless a case sets it, so each case that breaks instead of returning must
        // assign it for the shared query below.
        String tableName = null;
        switch (uriType) {
            case 1: {
                // Codes with no id in the path pass the caller's selection and arguments through
                // unchanged.
                tableName = "UserAccount";
                break;
            }
            case 2: {
                tableName = "LyncApplication";
                break;
            }
            case 3: {
                // For code 3 the application id is the second path segment; for segments [x, abc]
                // this gives "abc". It is bound as an argument, not spliced into the SQL text.
                String id = uri.getPathSegments().get(1);
                // appendSelection adds one placeholder to whatever selection the caller passed,
                // and appendToArray adds its value. The two calls must stay paired, one ? per
                // appended value, throughout this class.
                selection = ChatUriMatcher.appendSelection(selection, "appId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "LyncApplication";
                break;
            }
            case 4: {
                tableName = "Conversation";
                break;
            }
            case 5: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "_id = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "Conversation";
                break;
            }
            case 6: {
                tableName = "LyncServerConversation";
                break;
            }
            case 7: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "serverConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "LyncServerConversation";
                break;
            }
            case 8: {
                tableName = "Message";
                break;
            }
            case 9: {
                // Filtering messages by conversation reads the third segment, one level deeper
                // than the single-id codes such as 5 or 19.
                String localConvId = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, localConvId);
                tableName = "Message";
                break;
            }
            case 10: {
                tableName = "ConversationParticipant";
                break;
            }
            case 11: {
                String conversationId = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConversationId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, conversationId);
                tableName = "ConversationParticipant";
                break;

            }
            case 12: {
                // Code 12 builds its own cursor so it can register ContactTable.contentUri.
                // Contact inserts (code 12) and id-filtered contact updates (code 13) notify that
                // URI, which makes this cursor reload.
                c = sqlDB.query("Contact", projection, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), ContactTable.contentUri);
                return c;
            }
            case 13: {
                String userId = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "chatUserId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, userId);
                tableName = "Contact";
                break;
            }
            case 14:{

                StringBuilder sb = new StringBuilder();
                // Builds the conversation list from every conversation, joined to the contact
                // whose chatUserId equals partId to pick up presence. LEFT OUTER keeps
                // conversations with no matching contact, leaving presence null for them.
                sb.append("SELECT Conversation._id , latestServerConvId , topic , partId , lastUpdateTime , ");
                sb.append("latestMsg , latestMsgSenderId , type , unreadMsgCount , convStatus , presence");
                sb.append(" FROM Conversation LEFT OUTER JOIN Contact ON (partId = chatUserId)");
                // Rows with convStatus 2 are left out. The caller's projection, selection and sort
                // order are all ignored in this branch.
                sb.append(" WHERE convStatus != 2");
                sb.append(" ORDER BY lastUpdateTime DESC ");


                c = sqlDB.rawQuery(sb.toString(), null);

                // Registered on the conversation-list URI. Message inserts and several Message,
                // Conversation and Contact updates notify this URI.
                c.setNotificationUri(getContext().getContentResolver(), ConversationListUris.contentUri);
                return c;

            }
            case 21: {
                // Code 21 reads both the conversation id and the row cap from the path: segments
                // [x, 42, 50] select up to 50 messages of local conversation 42.
                String convId = uri.getPathSegments().get(1);
                String limit = uri.getPathSegments().get(2);

                StringBuilder sb = new StringBuilder();
                sb.append("SELECT Message._id , status , serverConvId , messageContent , deliveryStatus , ");
                // Message.type and Conversation.type are aliased because both tables have a type
                // column and the cursor needs distinct names for them.
                sb.append("timestamp , senderId , Message.type AS messageType , name , presence , ");
                sb.append("Conversation.type AS convType");
                sb.append(" FROM Message");
                sb.append(" LEFT OUTER JOIN Contact ON senderId = chatUserId");
                sb.append(" LEFT OUTER JOIN Conversation ON localConvId = Conversation._id");
                sb.append(" WHERE localConvId =?");
                // Newest first. _id breaks ties between messages with the same timestamp, so the
                // order of equal-time rows is fixed.
                sb.append(" ORDER BY Message.timestamp DESC ,Message._id DESC");
                // The limit is bound as a parameter, just like the conversation id.
                sb.append(" LIMIT ?");

                c = sqlDB.rawQuery(sb.toString(), new String[]{convId, limit });
                // Also uses the conversation-list URI, so a message insert reloads an open message
                // thread as well as the list.
                c.setNotificationUri(getContext().getContentResolver(), ConversationListUris.contentUri);
                return c;
            }

            case 19:{
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "_id = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "Message";
                break;
            }
            case 16: {
                tableName = "OutgoingMessage";
                break;
            }
            case 18: {
                String convId = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, convId);
                tableName = "OutgoingMessage";
                break;
            }
            case 17: {
                String id = uri.getPathSegments().get(1);
                // For code 17, OutgoingMessage rows are matched by messageId rather than by _id.
                selection = ChatUriMatcher.appendSelection(selection, "messageId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "OutgoingMessage";
                break;
            }
            case 27: {
                String conversationId = uri.getPathSegments().get(1);
                StringBuilder sb = new StringBuilder();
                // Lists the participants of one conversation with their contact name and presence.
                // LEFT OUTER keeps participants that have no contact row.
                sb.append("SELECT ConversationParticipant._id , contactChatUserId , hasLeft , name , presence");
                sb.append(" FROM ConversationParticipant");
                sb.append(" LEFT OUTER JOIN Contact ON contactChatUserId = chatUserId");
                sb.append(" where localConversationId = ?");
                // Ascending hasLeft puts rows with the smaller value first, so 0 comes before 1.
                sb.append(" ORDER BY hasLeft ASC");

                c = sqlDB.rawQuery(sb.toString(),new String[]{conversationId});

                // No method in this class calls notifyChange on this URI.
                c.setNotificationUri(getContext().getContentResolver(), GroupParticipantViewUris.contentUri);
                return c;


            }
            case 20: {

                // Registered on SearchResultsContract.CONTENT_URI. The id-filtered update (code
                // 23) notifies this URI; a plain insert into SearchResults does not.
                c = sqlDB.query("SearchResults", projection, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), SearchResultsContract.CONTENT_URI);
                return c;

            }
            case 23: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "chatUserId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "SearchResults";
                break;
            }
            case 22 : {
                String msgId = uri.getPathSegments().get(2);
                // Looks up a message by the server-side id in the third segment, not by the local
                // _id.
                selection = ChatUriMatcher.appendSelection(selection, "msgServerId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, msgId);
                tableName = "Message";
                break;
            }
            case 25: {

                // The search text is the third path segment.
                String query = uri.getPathSegments().get(2);

                StringBuilder sb = new StringBuilder();
                sb.append("SELECT Conversation._id , latestServerConvId , topic , partId , lastUpdateTime , ");
                sb.append("latestMsg , latestMsgSenderId , type , unreadMsgCount , convStatus , presence");
                sb.append(" FROM Conversation LEFT OUTER JOIN Contact ON (partId = chatUserId)");
                sb.append(" WHERE convStatus != 2");
                // A conversation matches if any of its messages contains the text, or if any
                // participant's contact name does. Both subqueries use the same pattern.
                sb.append(" AND (Conversation._id IN ( SELECT localConvId FROM Message WHERE messageContent LIKE ? )");
                sb.append(" OR Conversation._id IN (SELECT localConversationId FROM ConversationParticipant LEFT JOIN Contact ON (chatUserId = contactChatUserId) WHERE name LIKE ? ))");
                sb.append(" ORDER BY lastUpdateTime DESC ");


                // Each placeholder gets the text wrapped in %, so "bob" becomes "%bob%" and
                // matches any content or name containing bob. A % or _ inside the text keeps its
                // LIKE meaning.
                c = sqlDB.rawQuery(sb.toString(), new String[] {"%"+query+"%", "%"+query+"%"});

                c.setNotificationUri(getContext().getContentResolver(), ConversationListUris.contentUri);
                return c;
            }
            case 26 : {
                tableName = "MaasUserProfile";
                break;
            }
            // Cases 31 and 33 have no braces, so groupID and sb are declared in the switch's own
            // scope. Declaring another variable with either name in a later unbraced case would
            // not compile.
            case 30:
                tableName = "Groups";
                break;
            case 31:
                String groupID = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "id = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, groupID);
                tableName = "Groups";
                break;
            case 32:
                tableName = "ContactGroup";
                break;
            case 33:
                StringBuilder sb = new StringBuilder();
                // Counts contacts per group. The LEFT JOIN keeps groups that have no ContactGroup
                // rows, and COUNT of contactChatId skips the resulting nulls, so such groups show
                // 0.
                sb.append("SELECT Groups._id , id , name , COUNT( contactChatId) AS GROUP_CONTACTS_COUNT");
                // Rows are grouped by name, so groups that share a name are counted together in
                // one row.
                sb.append(" FROM Groups LEFT JOIN ContactGroup ON id = groupId GROUP BY name");



                c = sqlDB.rawQuery(sb.toString(), null);

                // Notified by Group and ContactGroup inserts, by ContactGroup deletes, and by
                // id-filtered group updates and deletes.
                c.setNotificationUri(getContext().getContentResolver(), GroupContactsHeaderUris.contentUri);
                return c;
            case 28: {
                tableName = "ChatCertStore";
                break;
            }
            case 34: {
                tableName = "LyncConversationLogs";
                break;
            }
        }

        // Shared path for every case that only chose a table and filter. The caller's projection
        // and sort order pass through unchanged, and no notification URI is set.
        c = sqlDB.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Inserts into the table for the code and returns the new row's URI, built from that table's
     * content URI plus the row id. Only some tables notify observers, and codes that carry an id
     * in the path are not handled.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = ChatUriMatcher.uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableChatDatabase();
        // -1 is both SQLiteDatabase.insert's failure value and the marker for an unhandled code,
        // so both cases end in a null return.
        long id = -1;
        Uri insertUri = null;
        switch (uriType) {
            case 1:
                id = sqlDB.insert("UserAccount", null, values);
                if (id!=-1) {
                    insertUri = ContentUris.withAppendedId(UserAccountTable.contentUri, id);
                    // Notifies only on success, so a failed insert wakes no observers.
                    getContext().getContentResolver().notifyChange(UserAccountTable.contentUri, null);
                }
                break;
            case 2:
                id = sqlDB.insert("LyncApplication", null, values);
                if (id!=-1)
                    insertUri = ContentUris.withAppendedId(LyncApplicationTable.contentUri, id);
                break;
            case 4:
                id = sqlDB.insert("Conversation", null, values);
                if (id!=-1) {
                    insertUri = ContentUris.withAppendedId(ConversationTable.contentUri, id);
                }
                break;
            case 6:
                id = sqlDB.insert("LyncServerConversation", null, values);
                if (id!=-1) {
                    insertUri = ContentUris.withAppendedId(LyncServerConversationContract.CONTENT_URI, id);
                    getContext().getContentResolver().notifyChange(LyncServerConversationContract.CONTENT_URI, null);
                }
                break;
            case 8:
                id = sqlDB.insert("Message", null, values);
                if (id!=-1) {
                    insertUri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, id);
                    // A new message notifies the conversation-list URI rather than the message
                    // URI, because the list, thread and search cursors in query are registered on
                    // it.
                    getContext().getContentResolver().notifyChange(ConversationListUris.contentUri, null);
                }
                break;
            case 16:
                id = sqlDB.insert("OutgoingMessage", null, values);
                if (id!=-1) {
                    insertUri = ContentUris.withAppendedId(OutgoingMessageContract.CONTENT_URI, id);
                }
                break;
            case 10:
                id = sqlDB.insert("ConversationParticipant", null, values);
                if (id!=-1)
                    insertUri = ContentUris.withAppendedId(ConversationParticipantTable.contentUri, id);
                break;
            case 12:
                id = sqlDB.insert("Contact", null, values);
                if (id!=-1) {
                    insertUri = ContentUris.withAppendedId(ContactTable.contentUri, id);
                    getContext().getContentResolver().notifyChange(ContactTable.contentUri, null);
                }
                break;
            case 20:
                id = sqlDB.insert("SearchResults", null, values);
                if(id!=-1)
                    insertUri = ContentUris.withAppendedId(SearchResultsContract.CONTENT_URI, id);
                break;
            case 26 :{
                id = sqlDB.insert("MaasUserProfile", null, values);
                if(id!=-1)
                    insertUri = ContentUris.withAppendedId(UserProfileContract.CONTENT_URI, id);

                break;
            }
            case 34: {
                id = sqlDB.insert("LyncConversationLogs", null, values);
                if(id!=-1)
                    insertUri = ContentUris.withAppendedId(LyncConversationLogsTable.contentUri, id);
                break;
            }
            case 30: {

                id = sqlDB.insert("Groups", null, values);
                if (id != -1) {

                    insertUri = ContentUris.withAppendedId(GroupTable.contentUri, id);
                    // Group inserts notify the group header URI that the per-group count query
                    // watches. ContactGroup inserts below do the same, since either change alters
                    // the counts.
                    getContext().getContentResolver().notifyChange(GroupContactsHeaderUris.contentUri, null);
                }

                break;
            }
            case 32: {
                id = sqlDB.insert("ContactGroup", null, values);
                if (id != -1) {
                    insertUri = ContentUris.withAppendedId(ContactGroupTable.contentUri, id);
                    getContext().getContentResolver().notifyChange(GroupContactsHeaderUris.contentUri, null);

                }
                break;
            }
            case 28: {
                id = sqlDB.insert("ChatCertStore", null, values);
                if (id!=-1) {
                    insertUri = ContentUris.withAppendedId(ChatCertStoreTable.contentUri, id);
                }
                break;
            }
        }

        // Every branch leaves insertUri null when id is -1, and an unmatched code leaves both at
        // their initial values, so either way this returns null.
        if (id == -1) {
            return null;
        } else
            return insertUri;
    }

    /**
     * Deletes rows for the code, narrowing by the path id where the code carries one, and returns
     * the count SQLiteDatabase.delete reports. Only the branches for codes 31 and 32 call
     * notifyChange.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = ChatUriMatcher.uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableChatDatabase();
        int rowsDeleted = 0;
        String tableName = null;
        switch (uriType) {
            case 1: {
                tableName = "UserAccount";
                break;
            }
            case 2: {
                tableName = "LyncApplication";
                break;
            }
            case 3: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "appId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "LyncApplication";
                break;
            }
            case 4: {
                tableName = "Conversation";
                break;
            }
            case 5: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "_id = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "Conversation";
                break;
            }
            case 6: {
                tableName = "LyncServerConversation";
                break;
            }
            case 7: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "serverConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "LyncServerConversation";
                break;
            }
            case 10: {
                tableName = "ConversationParticipant";
                break;
            }
            case 11: {
                String id = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConversationId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "ConversationParticipant";
                break;
            }
            case 12: {
                tableName = "Contact";
                break;
            }
            case 13: {
                String userId = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "chatUserId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, userId);
                // Contact deletes by chat user id return directly, with no notification to contact
                // or list cursors.
                rowsDeleted = sqlDB.delete("Contact", selection, selectionArgs);
                return rowsDeleted;
            }
            case 8: {
                tableName = "Message";
                break;
            }
            case 19:{
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "_id = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "Message";
                break;
            }
            case 9: {
                String id = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "Message";
                break;
            }
            case 16: {
                tableName = "OutgoingMessage";
                break;
            }
            case 17: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "messageId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "OutgoingMessage";
                break;
            }
            case 18: {
                String id = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "OutgoingMessage";
                break;
            }
            case 20: {
                tableName = "SearchResults";
                break;
            }
            case 23: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "chatUserId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "SearchResults";
                break;
            }
            case 22 : {
                String msgId = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "msgServerId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, msgId);
                tableName = "Message";
                break;
            }
            case 24: {
                // Code 24 filters LyncServerConversation by localConvId taken from the third
                // segment; query has no case for this code.
                String id = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "LyncServerConversation";
                break;
            }
            case 26: {
                tableName = "MaasUserProfile";
                break;
            }
            case 34: {
                tableName = "LyncConversationLogs";
                break;
            }
            case 30: {
                tableName = "Groups";
                break;
            }
            case 31: {
                String groupID = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "id = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, groupID);
                tableName = "Groups";
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);
                if (rowsDeleted != -1)
                    getContext().getContentResolver().notifyChange(
                            GroupContactsHeaderUris.contentUri, null);
                return rowsDeleted;
            }

            case 32: {
                // ContactGroup rows are removed by the caller's selection alone. The group header
                // URI is then notified, since membership counts change.
                rowsDeleted = sqlDB.delete("ContactGroup", selection, selectionArgs);
                if ( rowsDeleted != -1){
                    getContext().getContentResolver().notifyChange(GroupContactsHeaderUris.contentUri, null);
                }
                return rowsDeleted;
            }
            case 28: {
                tableName = "ChatCertStore";
                break;
            }
        }
        // Shared delete for codes that only set a table. With a null selection,
        // SQLiteDatabase.delete removes every row: code 16 with no selection clears
        // OutgoingMessage entirely.
        rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);

        return rowsDeleted;
    }

    /**
     * Updates rows for the code. Which URIs are notified differs by code: some branches update,
     * notify and return; some notify before reaching the shared update at the end; the rest notify
     * nothing.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = ChatUriMatcher.uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableChatDatabase();
        int rowsUpdated = 0;
        String tableName = null;
        switch (uriType) {
            case 1: {
                rowsUpdated = sqlDB.update("UserAccount", values, selection, selectionArgs);
                if (rowsUpdated != -1) {
                    getContext().getContentResolver().notifyChange(UserAccountTable.contentUri, null);
                    // Account updates notify both the account URI and the conversation-list URI.
                    getContext().getContentResolver().notifyChange(ConversationListUris.contentUri, null);
                }
                return rowsUpdated;
            }
            case 15: {
                // Code 15 writes the same UserAccount table as code 1 but notifies only the
                // presence URI, so presence observers wake without a list reload.
                rowsUpdated = sqlDB.update("UserAccount", values, selection, selectionArgs);
                if (rowsUpdated != -1) {
                    getContext().getContentResolver().notifyChange(UserAccountTable.getPresenceUri(), null);
                }
                return rowsUpdated;
            }
            case 13: {
                selection = ChatUriMatcher.appendSelection(selection, "chatUserId = ?");
                // The chat user id comes from the second path segment and is reused below to build
                // the per-contact presence URI.
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, uri.getPathSegments().get(1));
                rowsUpdated = sqlDB.update("Contact", values, selection, selectionArgs);
                if (rowsUpdated != -1) {
                    getContext().getContentResolver().notifyChange(ConversationListUris.contentUri, null);
                    // Sends three notifications: the list, whose query joins presence in; the
                    // presence URI for this one user; and the contact table URI that the code 12
                    // cursor watches.
                    getContext().getContentResolver().notifyChange(ContactTable.getPresenceUriFor(uri.getPathSegments().get(1)), null);
                    getContext().getContentResolver().notifyChange(ContactTable.contentUri, null);
                }
                return rowsUpdated;
            }
            case 2: {
                tableName = "LyncApplication";
                break;
            }
            case 3: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "appId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "LyncApplication";
                break;
            }
            case 4: {
                tableName = "Conversation";
                rowsUpdated = sqlDB.update("Conversation", values, selection, selectionArgs);
                if (rowsUpdated != -1) {
                    // Conversation updates through code 4 notify both the topic URI and the
                    // conversation list.
                    getContext().getContentResolver().notifyChange(ConversationTable.getTopicUri(), null);
                    getContext().getContentResolver().notifyChange(ConversationListUris.contentUri, null);
                }
                break;
            }
            case 5: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "_id = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                getContext().getContentResolver().notifyChange(ConversationListUris.contentUri, null);
                tableName = "Conversation";
                break;
            }
            case 6: {
                tableName = "LyncServerConversation";
                break;
            }
            case 7: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "serverConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "LyncServerConversation";
                break;
            }
            case 10: {
                tableName = "ConversationParticipant";
                break;
            }
            case 11: {
                String id = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConversationId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "ConversationParticipant";
                break;
            }
            case 8: {
                tableName = "Message";
                getContext().getContentResolver().notifyChange(ConversationListUris.contentUri, null);
                break;
            }
            case 19:{
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "_id = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                getContext().getContentResolver().notifyChange(ConversationListUris.contentUri, null);
                tableName = "Message";
                break;
            }
            case 12: {
                // Unfiltered Contact updates through code 12 notify nothing, unlike codes 13 and
                // 29.
                return sqlDB.update("Contact", values, selection, selectionArgs);
            }
            case 29: {
                // Code 29 writes Contact using the caller's selection and notifies only the
                // conversation list.
                rowsUpdated = sqlDB.update("Contact", values, selection, selectionArgs);
                if(rowsUpdated!=-1)
                    getContext().getContentResolver().notifyChange(ConversationListUris.contentUri, null);
                return rowsUpdated;
            }
            case 9: {
                String id = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                getContext().getContentResolver().notifyChange(ConversationListUris.contentUri, null);
                tableName = "Message";
                break;
            }
            case 16: {
                tableName = "OutgoingMessage";
                break;
            }
            case 17: {
                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "messageId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "OutgoingMessage";
                break;
            }
            case 18: {
                String id = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "OutgoingMessage";
                break;
            }
            case 20: {
                tableName = "SearchResults";
                break;
            }
            case 23: {

                String id = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "chatUserId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                // Search-result updates for one chat user notify the SearchResults URI that the
                // code 20 cursor watches.
                rowsUpdated = sqlDB.update("SearchResults", values, selection, selectionArgs);
                if(rowsUpdated!=-1)
                    getContext().getContentResolver().notifyChange(SearchResultsContract.CONTENT_URI, null);
                return rowsUpdated;


            }
            case 22 : {
                String msgId = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "msgServerId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, msgId);
                tableName = "Message";
                break;
            }
            case 24: {
                String id = uri.getPathSegments().get(2);
                selection = ChatUriMatcher.appendSelection(selection, "localConvId = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, id);
                tableName = "LyncServerConversation";
                break;
            }
            case 26: {
                tableName = "MaasUserProfile";
                break;
            }
            case 34: {
                tableName = "LyncConversationLogs";
                break;
            }
            case 30: {
                // Groups updated through code 30 send no notification; only the id-filtered code
                // 31 notifies the group header URI.
                rowsUpdated = sqlDB.update("Groups", values, selection, selectionArgs);

                return rowsUpdated;
            }
            case 31: {
                String groupID = uri.getPathSegments().get(1);
                selection = ChatUriMatcher.appendSelection(selection, "id = ?");
                selectionArgs = ChatUriMatcher.appendToArray(selectionArgs, groupID);

                rowsUpdated = sqlDB.update("Groups", values, selection, selectionArgs);
                if (rowsUpdated != -1)
                    getContext().getContentResolver().notifyChange(
                            GroupContactsHeaderUris.contentUri, null);

                return rowsUpdated;
            }
            case 28: {
                tableName = "ChatCertStore";
                break;
            }
        }

        // Shared update for codes that only chose a table and filter. A null selection updates
        // every row of that table.
        rowsUpdated = sqlDB.update(tableName, values, selection, selectionArgs);
        return rowsUpdated;
    }
}
