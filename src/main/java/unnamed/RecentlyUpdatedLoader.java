/*
 * Throttled loader over any URI, ordered with the newest lastUpdateTime first.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public class RecentlyUpdatedLoader extends ThrottledCursorLoader {
	public RecentlyUpdatedLoader(Context context, Uri uri) {
		super(context, uri, null, null, null, "lastUpdateTime DESC ");
	}
}
