/*
 * Throttled loader over any URI, sorted by the name column in ascending order.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public class NameSortedLoader extends ThrottledCursorLoader {
	public NameSortedLoader(Context context, Uri uri) {
		super(context, uri, null, null, null, "name ASC ");
	}
}
