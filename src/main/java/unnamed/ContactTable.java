package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes contents and present several helper methods to create URIs for Contact table which
 * stores the information about the contact.
 * 
 */
public class ContactTable implements BaseColumns {

    /**
     * URI for accessing the Contact table using chat content provider.
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/Contact");
    
    /**
     * URI for filter
     */
    public static final Uri filterUri = Uri.withAppendedPath(contentUri, "filter");

    /**
     * This Map holds the column-name/SQL-type associations for the attributes stored in the table.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();
    static {
        // isMyContact is not listed. onCreate and the version 2 upgrade both add it with ALTER
        // TABLE, which would fail on a duplicate column if it were also here.
        columnTypes.put("chatUserId", "TEXT");
        columnTypes.put("emailId", "TEXT");
        columnTypes.put("presence", "TEXT");
        columnTypes.put("name", "TEXT");
    }

    /**
     * Gets the create statement of the table, passing the chatUserId column.
     * 
     * @return the create statement for the table.
     */
    public static String getCreateSql() {
        return QueryUrlBuilder.buildUrl(columnTypes, "Contact", new String[] {
            "chatUserId"
        }, null, null, null);
    }

    /**
     * Gets the URI that a given contactId can be used to store contact information in the contact
     * table.
     * 
     * @param chatUserId id of contact.
     * @return URI to update or query the contact.
     */
    public static Uri getContactUri(String chatUserId) {
        return Uri.withAppendedPath(contentUri, Uri.encode(chatUserId));
    }

    /**
     * Gets the URI that can be used to get contact presence through the ContentProvider.
     * 
     * @return URI for getting contact presence.
     */
    public static Uri getPresenceUri() {
        return Uri.withAppendedPath(contentUri, "presence");
    }

    /**
     * Gets the URI that can be used to get presence information for one contact.
     * 
     * @param contactId the chatUserId of the contact whose presence is being queried.
     * 
     * @return URI for getting the contact's presence.
     */
    public static Uri getPresenceUriFor(String contactId) {
        return Uri.withAppendedPath(getPresenceUri(), Uri.encode(contactId));
    }

    
}
