/*
 * Builds item-data URIs with the conversation id and then the type as path segments; for example,
 * id 5 and type 2 give .../conversationViewItemData/5/2.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;

public class ConversationViewItemUris {

    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/conversationViewItemData");

    public static Uri getItemUri(long conversationId, int type) {
        final Uri.Builder builder = ContentUris.withAppendedId(contentUri, conversationId).buildUpon();
        builder.appendPath(String.valueOf(type));
        return builder.build();
    }

}
