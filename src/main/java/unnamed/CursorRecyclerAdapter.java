/*
 * Binds RecyclerView rows to cursor rows by position, with subclasses supplying bindView. A
 * data-set observer on the current cursor keeps dataValid up to date. While the data is invalid or
 * the cursor is null, the adapter reports zero items and item id 0. swapCursor moves the observer
 * to the new cursor and returns the old one without closing it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Context context;
    private Cursor cursor;
    boolean dataValid;
    private DataSetObserver changeObserver;
    /**
     * Index of the _ID column, or -1 when there is no cursor. The constructor may also store -1 if
     * the column is missing, whereas swapCursor throws in that case.
     */
    private int rowIdColumn;

    public CursorRecyclerAdapter(Context context, Cursor c) {
        this.context = context;
        cursor = c;
        dataValid = c != null;
        rowIdColumn = cursor != null ? c.getColumnIndex(BaseColumns._ID) : -1;
        changeObserver = new CursorDataObserver(this);

        if (cursor != null)
            cursor.registerDataSetObserver(changeObserver);
    }

    protected abstract void bindView(VH holder, int position, Cursor cursor);

    /**
     * Moves the shared cursor to the row before calling bindView, so bindView receives it already
     * positioned. Throws if called while the data is invalid.
     */
    public void onBindViewHolder(VH holder, int position) {

        if (!dataValid)
            throw new IllegalStateException("this should only be called when the cursor is valid");

        if (!cursor.moveToPosition(position))
            throw new IllegalStateException("couldn't move cursor to position " + position);

        bindView(holder, position, cursor);
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null)
            return cursor.getCount();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        if (dataValid && cursor != null && cursor.moveToPosition(position))
            return cursor.getLong(rowIdColumn);
        else
            return 0;
    }

    public Cursor swapCursor(Cursor newCursor) {

        // Passing the current cursor changes nothing and returns null, so a null result does not
        // always mean there was no earlier cursor.
        if (newCursor == cursor)
            return null;

        Cursor oldCursor = cursor;
        if (oldCursor != null && changeObserver != null)
            oldCursor.unregisterDataSetObserver(changeObserver);

        cursor = newCursor;
        if (newCursor != null) {
            if (changeObserver != null)
                newCursor.registerDataSetObserver(changeObserver);

            // A new cursor without an _ID column throws here, after the cursor has already been
            // stored and observed.
            rowIdColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
            dataValid = true;
            notifyDataSetChanged();

        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }

        return oldCursor;
    }

    public Context getContext() {
        return context;
    }
}
