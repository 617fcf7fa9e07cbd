/*
 * Throttled loader that passes every query argument through unchanged, with the default backoff of
 * 150 to 2500 ms.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public class QueryLoader extends ThrottledCursorLoader {

	public QueryLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}
}
