package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

/**
 * Entity class for contact search results, accessed through the content resolver.
 */
public class ContactSearchResult {

    /**
     * These fields are set only by fromCursor. There are no setters.
     */
    private String chatUserId;
    private String emailId;
    private String presence;
    private String name;
    private static final String logTag = ContactSearchResult.class.getSimpleName();

    /**
     * Gets the user id
     *
     * @return user id as a String
     */
    public String getChatUserId() {
        return chatUserId;
    }

    /**
     * Gets the email address
     *
     * @return a String object
     */
    public String getEmailId() {
        return emailId;
    }

    /**
     * Gets the presence info
     *
     * @return a String object
     */
    public String getPresence() {
        return presence;
    }

    /**
     * Gets the display name
     *
     * @return a String object
     */
    public String getName() {
        return name;
    }

    /**
     * Converts a Cursor object to SearchResult
     *
     * @param cursor a non null {@link Cursor} object.
     * @return {@link ContactSearchResult} containing data values.
     */
    public static ContactSearchResult fromCursor(Cursor cursor) {
        ContactSearchResult result = new ContactSearchResult();
        result.chatUserId = cursor.getString(cursor.getColumnIndex("chatUserId"));
        result.emailId = cursor.getString(cursor.getColumnIndex("emailId"));
        result.name = cursor.getString(cursor.getColumnIndex("name"));
        result.presence = cursor.getString(cursor.getColumnIndex("presence"));
        return result;
    }

    /**
     * Converts a SearchResult object to ContentValues for inserting into database
     *
     * @param result a non null {@link ContactSearchResult} object.
     * @return {@link ContentValues} containing data values.
     */
    public static ContentValues toContentValues(ContactSearchResult result) {
        // Both ids are stored lowercased, and findByChatUserId and updateResult lowercase their
        // key too, so lookups match regardless of case. Name and presence are stored as given.
        ContentValues values = new ContentValues();
        values.put("chatUserId", ChatPolicyHelper.toLowerCaseSafe(result.getChatUserId()));
        values.put("emailId", ChatPolicyHelper.toLowerCaseSafe(result.getEmailId()));
        values.put("name", result.getName());
        values.put("presence", result.getPresence());
        return values;
    }

    /**
     * Fetches a contact by its user id
     *
     * @param chatUserId the id of the user
     * @return A {@link ContactSearchResult} matching the user id. Null if no result found
     */
    public static ContactSearchResult findByChatUserId(String chatUserId) {

        Cursor cursor = null;
        ContactSearchResult result = null;
        try {

            MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();
            ContentResolver resolver = application.getContentResolver();
            // The id is lowercased here to match how toContentValues stores it.
            cursor = resolver.query(SearchResultsContract.buildSearchUri(ChatPolicyHelper.toLowerCaseSafe(chatUserId)), null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                result = fromCursor(cursor);
            }

        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception while fetching contact details");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Inserts or updates a search result in the database
     *
     * @param values the {@link ContentValues} to be inserted or updated.
     */
    public static void saveResult(ContentValues values) {
        if (values != null) {

            // If this lookup throws, it returns null, so saveResult falls through to an insert.
            ContactSearchResult currentResult = ContactSearchResult.findByChatUserId((String) values.get("chatUserId"));
            MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();

            try {
                // This is an insert-or-update done as two separate provider calls, not as one
                // atomic step.
                if (currentResult == null) {
                    Uri uri = application.getContentResolver().insert(SearchResultsContract.CONTENT_URI, values);
                    // A null URI means the row was not added. The failure is only logged.
                    if (uri == null) {
                        FileLogger.debug(logTag, "Inserting search result failed");
                    }

                } else {
                    // Uses the stored id, which is already lowercase.
                    updateResult(currentResult.getChatUserId(), values);
                }
            } catch (Exception e) {
                FileLogger.error(logTag, e, " Unexpected error from inserting/updating search result in db");
            }

        }
    }

    /**
     * Updates a contact search result in the database
     *
     * @param chatUserId the id corresponding to the result to be updated
     * @param values     the values to update with.
     */
    public static void updateResult(String chatUserId, ContentValues values) {
        if (values != null) {
            try {
                // An empty or missing name is dropped so that the update keeps the stored name
                // instead of blanking it. This removal changes the caller's ContentValues.
                if (TextUtils.isEmpty(values.getAsString("name"))) {
                    values.remove("name");
                }
                MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();
                int updatedRecords = application.getContentResolver().update(SearchResultsContract.buildSearchUri(ChatPolicyHelper.toLowerCaseSafe(chatUserId)), values, null, null);
                // Only -1 is treated as failure. An update that changes zero rows still logs
                // success.
                if (updatedRecords != -1) {
                    FileLogger.debug(logTag, "Updating contact search result successful");
                } else {
                    FileLogger.debug(logTag, "Updating contact search result failed");
                }
            } catch (Exception e) {
                FileLogger.error(logTag, e, "Unexpected error updating contact search results");
            }
        }
    }

    /**
     * Deletes all search results from the database.
     */
    public static void deleteAll() {

        // A null selection removes every search result. Errors are logged, not thrown.
        FileLogger.debug(logTag, " Deleting all search result entries from db");
        try {
            MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();
            ContentResolver resolver = application.getContentResolver();
            resolver.delete(SearchResultsContract.CONTENT_URI, null, null);

        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception while deleting search result entries");
        }
    }

}
