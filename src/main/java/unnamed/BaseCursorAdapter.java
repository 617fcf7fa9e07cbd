package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * Base RecyclerView adapter backed by a Cursor. When headerCount is non-zero, section headers
 * are inserted for active and inactive participants.
 */
public abstract class BaseCursorAdapter<VH  extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * False when the cursor is null or invalidated. While it is false, onBindViewHolder throws and
     * getItemCount reports 0.
     */
    boolean dataValid;
    private Cursor cursor;
    private DataSetObserver changeObserver;
    private Context context;
    private int rowIdColumn;
    public int headerCount;

    public BaseCursorAdapter(final Context context, final Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // Set to -1 without a cursor. swapCursor instead requires an _id column and throws without
        // one.
        this.rowIdColumn = this.cursor != null ? this.cursor.getColumnIndex("_id") : -1;
        this.changeObserver = new AdapterDataObserver(this);
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.changeObserver);
        }
    }

    @Override
    public void onBindViewHolder(final VH vh, final int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // With headers, the cursor must list active rows (hasLeft 0) before inactive ones (hasLeft
        // 1), and headerCount should be 2 to match the two headers emitted here. Example for
        // hasLeft 0,0,1,1 (6 items): 0 active header, 1 row 0, 2 row 1, 3 inactive header with row
        // 2, 4 row 2, 5 row 3.
        if(headerCount == 0) {
            cursor.moveToPosition(position);
            bindItem(vh, position, cursor, false);
        } else {
            if (position == 0) { // first item in the list which is ACTIVE participant's status header
                cursor.moveToPosition(0);
                bindItem(vh, position, cursor, true);

            } else if (position == 1) { // second item in the list; first ACTIVE participant
                cursor.moveToPosition(0);
                bindItem(vh, position, cursor, false);
            } else {    // item is neither ACTIVE participant's status header nor the first ACTIVE member
                // Rows position - 2 and position - 1 are compared. Where hasLeft changes between
                // them, this position is the inactive header.
                cursor.moveToPosition(position - 2);
                final int leftStatus = cursor.getInt(cursor.getColumnIndex("hasLeft"));
                // Past the last row, moveToPosition fails and the status counts as unchanged.
                final int rightStatus = cursor.moveToPosition(position - 1) ? cursor.getInt(cursor.getColumnIndex("hasLeft")) : leftStatus;
                if (leftStatus != rightStatus) { // Print inactive participant's status header immediately after active participants
                    cursor.moveToPosition(position - 1);
                    bindItem(vh, position, cursor, true);
                } else {
                    // Below the inactive header two positions are headers, so the row is position
                    // - 2. Above it only one header comes first, so the row is position - 1.
                    if (leftStatus == 1) {  // Inactive participants come after both status headers
                        cursor.moveToPosition(position - 2);
                    } else {    // Active participants
                        cursor.moveToPosition(position - 1);
                    }
                    bindItem(vh, position, cursor, false);
                }
            }
        }
    }

    /*
     * Binds the row at the cursor's current position; sectionHeaderRequired asks for a
     * section header instead of a regular item.
     */
    protected abstract void bindItem(final VH vh, final int position, final Cursor cursor, final boolean sectionHeaderRequired);

    @Override
    public int getItemCount() {
        return dataValid && cursor != null ? cursor.getCount() + headerCount : 0;
    }

    @Override
    public long getItemId(final int position) {
        return dataValid && cursor != null && cursor.moveToPosition(position) ? cursor.getLong(rowIdColumn) : 0;
    }

    public Cursor swapCursor(final Cursor newCursor) {
        // Swapping in the same cursor changes nothing and returns null, not the cursor.
        if (newCursor == cursor) return null;
        final Cursor oldCursor = cursor;
        // The observer moves from the old cursor to the new one.
        if (oldCursor != null && changeObserver != null) oldCursor.unregisterDataSetObserver(changeObserver);
        cursor = newCursor;
        if (newCursor != null) {
            if (changeObserver != null) newCursor.registerDataSetObserver(changeObserver);
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        // The old cursor is returned unclosed; closing it is left to the caller.
        return oldCursor;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Takes effect on the next bind or notify. This method does not call notifyDataSetChanged
     * itself.
     */
    public void setHeaderCount(int count) {
        headerCount = count;
    }
}
