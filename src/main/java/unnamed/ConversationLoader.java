/*
 * Throttled loader over the view-item URI for one conversation and limit, using the default
 * projection, selection and order.
 */
package unnamed;

import android.content.Context;

public class ConversationLoader extends ThrottledCursorLoader {
	public ConversationLoader(final Context context, final long conversationId, final int limit) {
		super(context, ConversationViewItemUris.getItemUri(conversationId, limit), null, null, null, null);
	}
}
