/*
 * Builds the participant URI by appending the participant id to contentUri; for example, id 7
 * gives .../groupConversationParticipantViewItemData/7.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;

public class GroupParticipantViewUris {

    public static final Uri contentUri = Uri.parse("content://com.example.securechat.provider/groupConversationParticipantViewItemData");

    public static Uri getParticipantItemUri(long participantId) {
        final Uri.Builder builder = ContentUris.withAppendedId(contentUri, participantId).buildUpon();
        return builder.build();
    }

}
