/*
 * Throttled loader over the item URI for one group participant, with no projection, selection or
 * sort order.
 */
package unnamed;

import android.content.Context;

public class ItemLoader extends ThrottledCursorLoader {
	public ItemLoader(Context context, long participantID) {
		super(context, GroupParticipantViewUris.getParticipantItemUri(participantID), null, null, null, null);
	}

}
