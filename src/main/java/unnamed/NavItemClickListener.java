/*
 * Handles taps on navigation drawer rows by the item's view type: folder rows (1) do nothing, and
 * status rows (2) are routed by comparing their title with localized strings. Settings opens
 * SettingsActivity and the update-status row is ignored. Sign-out asks the adapter for its
 * confirmation dialog, and any other title is sent to NetworkHelperService as a presence update.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.SettingsActivity;

/**
 * Handles click of the item in the Nav drawer
 */
class NavItemClickListener implements View.OnClickListener {
    final NavDrawerAdapter adapter;
    /**
     * Set at construction, so the listener acts on the item its row was built for.
     */
    private ChatItem item;

    public NavItemClickListener(final NavDrawerAdapter adapter, final ChatItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(final View view) {
        if (2 == item.getViewType()) {
            handleItem(item);
        } else if (1 == item.getViewType()) {
            doNothing();
        }
    }

    /**
     * Does nothing.
     */
    private void doNothing() {}

    private void handleItem(final ChatItem chatItem) {
        final String settingsItem = adapter.context.getResources().getString(StringIds.settings);
        // A title that matches settings never reaches the later comparisons.
        if (chatItem.getTitle().equals(settingsItem)) {
            final Intent intent = new Intent(adapter.context, SettingsActivity.class);
            adapter.context.startActivity(intent);
        } else {

            // Update Status option is ignored from handling
            final String updateStatusItem = adapter.context.getResources().getString(StringIds.navigation_drawer_update_status_item);
            if (chatItem.getTitle().equals(updateStatusItem)) {
                return;
            }

            final String signoutItem = adapter.context.getResources().getString(StringIds.signout_navigation_drawer_item);
            if (chatItem.getTitle().equals(signoutItem)) {
                adapter.showSignOutDialog();
            } else {
                final Bundle bundle = new Bundle();
                // The title, after resolveId, goes in the bundle under NEW_PRESENCE together with
                // the EVENT_UPDATE_PRESENCE event.
                bundle.putString("NEW_PRESENCE", ChatUiHelperFactory.createUiHelper().resolveId(chatItem.getTitle()));
                BroadcastSender.startService("EVENT_UPDATE_PRESENCE", bundle, NetworkHelperService.class);
            }
        }
    }
}
