/*
 * Checks presence in both directions against an in-process chat server. Bob is created as a peer,
 * the groups fetch runs as a service, and My groups shows his presence indicator. PresenceDialog
 * then sets alice's own presence, and a batch presence fetch for alice reads back what the server
 * stored. Services run through session.runServices, so each step's network work is finished before
 * the next assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.MyGroupsActivity;

import java.util.List;

import host.ChatPeer;
import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Groups and presence: My groups lists the groups and shows a signed-in contact as present; the
 * user's own presence chosen in PresenceDialog reaches the chat server, which then reports it to
 * the presence requests that other users' lists make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class PresenceDialogTest {

    @Test
    public void contactPresenceShowsInMyGroupsAndOwnPresenceReachesTheServer() throws Exception {
        SignedInSession session = SignedInSession.signIn();
        // Only creating bob on the server matters here; the object is not kept.
        new ChatPeer("example.com\\bob", "bob-pw");
        BroadcastSender.startService("EVENT_FETCH_MY_GROUPS", null, NetworkHelperService.class);
        session.runServices();

        MyGroupsActivity screen = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        ExpandableListView list = screen.findViewById(ViewIds.expandableListView);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Two groups are expected, and the first holds bob as its only contact.
        assertTrue("groups", SignedInSession.await(() -> groups.getGroupCount() == 2));
        list.expandGroup(0);
        assertTrue("contacts", SignedInSession.await(() -> groups.getChildrenCount(0) == 1));
        // A new child view is built with convertView null, so the indicator reflects the adapter's
        // current data.
        View bob = groups.getChildView(0, 0, true, null, list);
        assertEquals(View.VISIBLE, bob.findViewById(ViewIds.contact_presence).getVisibility());

        PresenceDialog dialog = new PresenceDialog();
        Bundle args = new Bundle();
        // The presence the dialog starts from.
        args.putString("CURRENT_PRESENCE", "Online");
        dialog.setArguments(args);
        dialog.show(screen.getSupportFragmentManager(), "PresenceDialog");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        ListView options = shown.getListView();
        // Picks the option at position 1, which must be Busy, as asserted below.
        options.performItemClick(options.getChildAt(1), 1, options.getItemIdAtPosition(1));
        // Confirming sends the choice; the service it queues is run next.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        session.runServices();
        assertEquals("Busy", AccountDetails.loadAccount().getPresence());

        // The batch presence request other users' lists make, here for alice herself.
        ChatNetworkHelperFactory.createNetworkHelper().fetchContactsPresence(List.of("alice@example.com"));
        assertEquals("Busy", Contact2.findByChatUserId("sip:alice@example.com").getPresence());
    }
}
