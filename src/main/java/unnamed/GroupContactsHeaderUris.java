package unnamed;

import android.net.Uri;

/**
 * Helper class for URIs required for the Group Contacts Header Item Columns Table
 * 
 */
public class GroupContactsHeaderUris {

    /**
     * URI base constant for Table GroupContactsHeaderItemColumns Table
     */
    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/GroupContactsHeaderItemColumns");

}
