package unnamed;

import android.database.DataSetObserver;

/**
 * Keeps the adapter's data-valid flag in step with the cursor and refreshes the adapter
 */
class AdapterDataObserver extends DataSetObserver {
    final BaseCursorAdapter adapter;

    AdapterDataObserver(final BaseCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        // The flag is written directly, so getItemCount and onBindViewHolder see the cursor state
        // during the refresh.
        adapter.dataValid = true;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        // Makes getItemCount report 0 and onBindViewHolder throw until the cursor changes again.
        adapter.dataValid = false;
        this.adapter.notifyDataSetChanged();
    }
}
