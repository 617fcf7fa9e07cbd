/*
 * Shows the chat settings screen. It sets up a toolbar with Up navigation and places a
 * ChatSettingsFragment in the layout, reusing one already attached under the tag "SettingsView"
 * when there is one. Pressing Up tells the fragment through onHomeSelected, then closes the
 * activity.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import unnamed.ChatActivationGate;
import unnamed.ChatSettingsFragment;
import unnamed.FileLogger;
import unnamed.LayoutIds2;
import unnamed.StringIds3;
import unnamed.ViewIds;

public class SettingsActivity extends ChatActivationGate {

    private static final String TAG4 = SettingsActivity.class.getSimpleName();
    Toolbar toolbar;
    ChatSettingsFragment settingsFragment;

    @Override
    public void continueCreate(Bundle savedInstance) {
        super.continueCreate(savedInstance);
        setContentView(LayoutIds2.settings_activity_layout);
        toolbar = (Toolbar) findViewById(ViewIds.maas_common_toolbar);
        toolbar.setTitle(StringIds3.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        showSettingsFragment();
    }


    private void showSettingsFragment(){
        try {

            // Looking up by tag lets a recreated activity reuse the restored fragment instead of
            // adding a second one. The field holds the restored or the newly added fragment.
            settingsFragment = (ChatSettingsFragment)getSupportFragmentManager().findFragmentByTag("SettingsView");

            // A fresh fragment is added only when none was found. commit schedules the add, but
            // the field already points to the new fragment.
            if(settingsFragment == null){

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                settingsFragment = new ChatSettingsFragment();
                transaction.add(ViewIds.settings_fragment_placeholder, settingsFragment, "SettingsView");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }

        } catch (Exception ex) {
            // A failed lookup cast or transaction is only logged, so the screen still opens
            // without the settings content.
            FileLogger.error(TAG4, ex, "Exception while loading settings fragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Null only when loading the fragment failed, in which case the fragment
                // is not notified.
                if (settingsFragment != null) {
                    settingsFragment.onHomeSelected();
                }
                finish();
                break;
        }
        // True is returned for every item, so items other than Up are reported as handled without
        // any action.
        return true;
    }
}
