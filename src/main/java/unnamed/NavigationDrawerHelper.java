/*
 * Builds the navigation drawer entries and maps presence labels between the localized
 * presence_options array and the fixed keys "Online", "Busy", "Away" and "Offline". getEntries and
 * resolveId both read that array through the four index fields, so the array's order must match
 * them. reload and close decide whether the background chat services or a session setup should be
 * started.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.EventHandlerService;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.services.outgoingmsgservice.OutgoingMessageService;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerHelper implements ChatRegistry {


    private final static String TAG = NavigationDrawerHelper.class.getSimpleName();
    /**
     * Positions in the presence_options array; getEntries and resolveId must use the same values.
     */
    private int indexOnline = 0;
    private int indexBusy = 1;
    private int indexAway = 2;
    private int indexOffline = 3;

    public NavigationDrawerHelper() {
    }

    /**
     * Returns eight items in order: a divider, the status heading, the four presence choices,
     * settings and sign out.
     */
    @Override
    public List<ChatItem> getEntries() {
        final List<ChatItem> chatItems = new ArrayList<ChatItem>();
        final ChatItem divider = new ChatItem("", -1, false, -1,
                0, false,
                false, -1, false, false);
        final ChatItem settings = new ChatItem(MaaS360SecureChatApplication.getInstance()
                .getResources().getString(R.string.settings),
                R.drawable.ic_settings, true, -1, 2,
                false, true, -1,
                false, true);

        final ChatItem signOut = new ChatItem(MaaS360SecureChatApplication.getInstance()
                .getResources().getString(R.string.signout_navigation_drawer_item),
                R.drawable.ic_sign_out, true, -1, 2,
                false, false, -1,
                false, true);


        chatItems.add(divider);
        addPresenceItems(chatItems);
        chatItems.add(settings);
        chatItems.add(signOut);
        return chatItems;
    }

    private void addPresenceItems(final List<ChatItem> chatItems) {
        final Resources resource = MaaS360SecureChatApplication.getInstance()
                .getResources();
        final String[] presenceValues = resource
                .getStringArray(R.array.presence_options);

        final ChatItem presenceTextItem = new ChatItem(resource.getString(R.string
                .navigation_drawer_update_status_item), -1, false, -1,
                2, false,
                false, -1, false, false);

        final ChatItem available = new ChatItem(presenceValues[indexOnline],
                R.drawable.ic_online, true,
                -1, 2, false,
                false, -1, false,
                true);
        final ChatItem busy = new ChatItem(presenceValues[indexBusy],
                R.drawable.ic_busy, true,
                -1, 2, false,
                false, -1, false,
                true);
        final ChatItem away = new ChatItem(presenceValues[indexAway],
                R.drawable.ic_away, true,
                -1, 2, false,
                false, -1, false,
                true);
        final ChatItem inactive = new ChatItem(presenceValues[indexOffline],
                R.drawable.ic_offline, true,
                -1, 2, false,
                false, -1, false,
                true);
        // The stored presence key selects at most one choice. An unknown or missing value leaves
        // all four unselected.
        final String presence = AccountDetails.getStoredPresence();

        if ("Online".equals(presence)) {
            available.setSelected(true);
        } else if ("Busy".equals(presence)) {
            busy.setSelected(true);
        } else if ("Away".equals(presence)) {
            away.setSelected(true);
        } else if ("Offline".equals(presence)) {
            inactive.setSelected(true);
        }

        chatItems.add(presenceTextItem);
        chatItems.add(available);
        chatItems.add(busy);
        chatItems.add(away);
        chatItems.add(inactive);
    }

    /**
     * Starts the event handler and outgoing message services only when a base URL is configured
     * and the stored stop flag is exactly "0". A missing flag or any other value starts nothing.
     */
    @Override
    public void reload() {
        final LyncAppDetails appDetails = LyncAppDetails.getLatest();
        String eventHandlerstoppedPreviously = ProfileKeyStore.findValue("eventHandlerStoppedDueToSetting");
        FileLogger.debug(TAG, "Services stopped purposely : ",eventHandlerstoppedPreviously);
        if (appDetails != null
                && !TextUtils.isEmpty(appDetails.getAppBaseUrl()) && "0".equals(
                eventHandlerstoppedPreviously)) {
            FileLogger
                    .debug(TAG,
                            "Lync application was configured once, starting background processes");
            MaaS360SecureChatApplication app = MaaS360SecureChatApplication
                    .getInstance();
            Intent intent = new Intent(app, EventHandlerService.class);
            app.startService(intent);

            intent = new Intent(app, OutgoingMessageService.class);
            app.startService(intent);
        }
    }

    /**
     * Asks the network helper service to set up the current session only when the event handler
     * service is not running.
     */
    @Override
    public void close() {
        if(!EventHandlerService.isRunning()) {
            FileLogger.debug(TAG, "Setting up app session on device coming online");
            BroadcastSender.startService(
                    "EVENT_SETUP_CURRENT_SESSION", null,
                    NetworkHelperService.class);
        } else {
            FileLogger.debug(TAG, "EventHandler service is active, no need to setup app session on device coming online");
        }
    }

    @Override
    public String resolveName(final String chatName) {
        return LyncUtils.addSipPrefix(chatName);
    }

    /**
     * Turns a localized presence label back into its fixed key. Example: the label at index 2
     * yields "Away". Empty or unmatched input returns "".
     */
    @Override
    public String resolveId(final String identifier) {
        Resources resource = MaaS360SecureChatApplication.getInstance()
                .getResources();
        final String[] presenceOptions = resource
                .getStringArray(R.array.presence_options);
        String presence = "";

        if (!TextUtils.isEmpty(identifier)) {

            if (identifier.equals(presenceOptions[indexOnline])) {
                presence = "Online";
            } else if (identifier.equals(presenceOptions[indexAway])) {
                presence = "Away";
            } else if (identifier.equals(presenceOptions[indexBusy])) {
                presence = "Busy";
            } else if (identifier.equals(presenceOptions[indexOffline])) {
                presence = "Offline";
            }
        }

        return presence;
    }

}
