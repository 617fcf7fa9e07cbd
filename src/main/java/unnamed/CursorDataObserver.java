/*
 * Keeps a cursor adapter's validity flag in step with its cursor. It marks the data valid on
 * change and invalid on invalidation, and refreshes the adapter in both cases.
 */
package unnamed;

import android.database.DataSetObserver;

class CursorDataObserver extends DataSetObserver {

    final CursorRecyclerAdapter adapter;

    CursorDataObserver(CursorRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        this.adapter.dataValid = true;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        this.adapter.dataValid = false;
        this.adapter.notifyDataSetChanged();
    }
}
