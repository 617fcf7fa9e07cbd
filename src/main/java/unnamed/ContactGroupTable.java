package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes contents of the ContactGroupTable table which stores the id of group and chat user id
 * to which this group is associated.
 * 
 */
public class ContactGroupTable implements BaseColumns {

    /**
     * The URI of the Group Content Provider for saving the group and contact association relation
     * into the database.
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/ContactGroup");

    /**
     * Column types/names map holding relation between all the columns in the table and
     * their types.
     */
    private static Map<String, String> columnTypes = new HashMap<String, String>();
    static {
        columnTypes.put("groupId", "TEXT");
        columnTypes.put("contactChatId", "TEXT"); // The chat user id of the contact.
    }

    /**
     * Gets the create command of the ContactGroup table.
     * 
     * @return create command.
     */
    public static String getCreateSql() {
        // Run by onCreate and by the version 2 step of onUpgrade, so both paths get the same
        // table. The path matches code 32 in ChatUriMatcher.
        return QueryUrlBuilder.buildUrl(columnTypes, "ContactGroup", null, null, null, null);
    }

}
