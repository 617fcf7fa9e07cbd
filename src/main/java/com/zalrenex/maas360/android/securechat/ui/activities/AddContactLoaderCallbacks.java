/*
 * Loader callbacks for AddContactActivity. They load the search results table through
 * NameSortedLoader and put the cursor into the adapter only in search mode. They also toggle the
 * no-results text, and when a load finishes they hide the spinner and clear the activity's search
 * task.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;

import unnamed.NameSortedLoader;
import unnamed.SearchResultsContract;
import unnamed.StringIds;

class AddContactLoaderCallbacks implements LoaderCallbacks<Cursor> {
    final AddContactActivity activity;

    AddContactLoaderCallbacks(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same URI is used for any loader id, and args are ignored.
        Uri uri = SearchResultsContract.CONTENT_URI;
        return new NameSortedLoader(activity.getApplicationContext(),
                uri);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (activity.contactAdapter != null) {
            // Outside search mode, the new cursor is not shown.
            if (activity.searchMode) {
                activity.contactAdapter
                        .swapCursor(cursor);
            }

            if (cursor.getCount() == 0) {
                // The empty-results text appears only for a query of two or more characters with
                // no contact selected; for example, an empty result for "ab" shows it, while one
                // for "a" leaves it hidden.
                if (activity.searchQuery != null
                        && activity.searchQuery.length() >= 2
                        && !AddContactActivity.isContactSelected(activity)) {
                    AddContactActivity.getNoContactsText(activity).setText(
                            StringIds.no_search_results);
                    AddContactActivity.getNoContactsText(activity)
                            .setVisibility(View.VISIBLE);
                }
            } else {
                AddContactActivity.getNoContactsText(activity).setVisibility(
                        View.GONE);
            }
        }
        activity.hideProgress();
        // Clearing the task marks the search as done, so a later cancelSearch leaves it alone.
        activity.searchTask = null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (activity.contactAdapter != null) {
            // The adapter drops its cursor before the loader releases it.
            activity.contactAdapter
                    .swapCursor(null);
        }
    }
}
