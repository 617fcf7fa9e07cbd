package unnamed;

import android.net.Uri;

/**
 * Helper class for URIs required for the conversation list top level loadercallbacks
 * 
 */
public class ConversationListUris {

    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/conversationListViewItemData");

    /**
     * Returns a URI to search conversations with the search text.
     * @param searchText
     * @return return URI 
     */
    public static Uri getSearchUri(String searchText) {
        final Uri.Builder builder = contentUri.buildUpon();
        builder.appendEncodedPath("search");
        // appendPath encodes the text, so 'a/b' stays one segment and the URI matches code 25.
        builder.appendPath(searchText);
        return builder.build();
    }

}
