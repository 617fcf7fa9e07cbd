/*
 * Reacts to each edit of the contact search field. Editing away from a selected contact's name
 * clears the selection and keeps at most the newly typed last character. An empty query deletes
 * stored results and reloads, a query of two or more characters replaces any running search with a
 * new AddContactSearchTask, and a single character is handled like an empty field.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import unnamed.AddContactSearchTask;
import unnamed.ContactSearchResult;
import unnamed.ColorResourceIds;
import unnamed.FileLogger;
import unnamed.ListUtils;

/**
 * 
 * Implementation of text watcher for contact search text box in 
 * AddContactActivity
 *
 */
public class AddContactTextWatcher implements TextWatcher {
    final AddContactActivity activity;
    
    AddContactTextWatcher(AddContactActivity activity) {
        this.activity = activity; 
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence text, int start, int before,
            int count) {
        // The text colour is reset to black on every change.
        activity.searchEditText.setTextColor(activity.getResources()
                .getColor(ColorResourceIds.BLACK));
        // Skips the edit only when a contact is selected and the field still equals that contact's
        // name.
        if (!AddContactActivity.isContactSelected(activity) || (AddContactActivity.isContactSelected(activity) 
                && !activity.getSelectedName().equals(text.toString()))) {
            if (AddContactActivity.isContactSelected(activity)) {
                String firstChar = "";
                activity.contactSelected = false;
                // Typing past a selected name keeps only the last character, so a selection "abc"
                // edited to "abcd" leaves "d"; a shorter or same-length text leaves the field
                // empty.
                if (activity.getSelectedName().length() < text.length()) {
                    firstChar = String.valueOf(text.charAt(text.length() - 1));
                } else if (activity.getSelectedName().length() > text.length()) {
                    firstChar = "";
                }
                text = firstChar;
                // setText re-enters this watcher with contactSelected already false, so the query
                // handling below runs for the nested call first and then again for this call.
                activity.searchEditText.setText(firstChar);
                activity.searchEditText.setSelection(firstChar.length());
            }
            AddContactActivity.getNoContactsText(activity).setVisibility(View.GONE);
            // Text that ListUtils.isEmpty rejects becomes a null query.
            activity.searchQuery = ListUtils.isEmpty(text.toString()) ? null : text
                    .toString();
            if (activity.searchQuery == null) {
                activity.hideProgress();
                if (AddContactActivity.getSearchTask(activity)!= null) {
                    activity.cancelSearch();
                }
                // Stored search results are deleted and the loader reloaded; with searchMode
                // false, onLoadFinished will not swap the new cursor into the adapter.
                ContactSearchResult.deleteAll();
                activity.startLoader();
                activity.searchMode = false;
            } else if (activity.searchQuery.length() >= 2) {
                activity.searchMode = true;
                if (AddContactActivity.getSearchTask(activity) != null) {
                    activity.cancelSearch();
                }
                // Any running search was cancelled above, so only the latest query's task runs.
                activity.searchTask = new AddContactSearchTask(activity);
                AddContactActivity.getSearchTask(activity).execute(activity.searchQuery);
            } else if (activity.searchQuery.length() < 2) {
                // A single character is too short to search, so it is handled like an empty field.
                FileLogger
                        .info(AddContactActivity.logTag, new String[]{"Cancel search task as length is "
                                + activity.searchQuery.length()});
                if (AddContactActivity.getSearchTask(activity)!= null) {
                    activity.cancelSearch();
                }
                ContactSearchResult.deleteAll();
                activity.startLoader();
                activity.searchMode = false;
            }
        }
    }
}
