/*
 * Stand-in for the device-management agent app: its clipboard provider
 * (content://com.zalrenex.maas360.android.clipboard/), where the managed apps keep what is copied in
 * them, encrypted with the container's clipboard key, while the system clipboard holds only the
 * policy message. It keeps the one row it is given, column clipText.
 */
package host.agent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class AgentClipboardProvider extends ContentProvider {

    private static final String COLUMN = "clipText";

    private String clipText;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN});
        if (clipText != null) {
            cursor.addRow(new Object[] {clipText});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!values.containsKey(COLUMN)) {
            return 0;
        }
        clipText = values.getAsString(COLUMN);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
