/*
 * Drives the add-contact screen twice against the signed-in session to toggle Bob's membership in
 * the second group. After each change it reads both the local group table and what a fresh group
 * fetch brings back. toggleGroupOfBob covers the user's side: search, tap the result, tick a group
 * in the dialog, confirm, then run the queued services that talk to the server.
 * groupsOfBobOnTheServer asks NetworkHelperService to refetch the groups, then reads the same
 * local table again. The last fetch runs with expired tokens, so the result must come from the
 * retry after signing in again.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.BroadcastSender;
import unnamed.ContactGroup;
import unnamed.Group2;
import unnamed.SignedInSession;
import unnamed.ViewIds;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;

/**
 * Adding a contact: a directory user found in the add-contact screen is put into a checked group;
 * the chat server keeps the membership, so it is still there when the groups are fetched again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class AddContactActivityTest {

    /**
     * Reads the group ids whose contactChatId is Bob's SIP address, with no sort order, so callers
     * compare single-element lists or use containsAll.
     */
    private static List<String> groupsOfBob() {
        return ContactGroup.queryGroupIds("contactChatId=?", new String[] {"sip:bob@example.com"}, null);
    }

    /** Searches Bob, taps him and toggles the group at {@code index} (groups sorted by name). */
    private static AddContactActivity toggleGroupOfBob(SignedInSession session, int index) throws Exception {
        // setup() takes the activity through create, start and resume, so its views and the search
        // listener exist before text is entered.
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.search_edit_text)).setText("bo");
        // Two characters are typed because the directory search starts only at two (see
        // NewConversationActivityTest).
        RecyclerView results = screen.findViewById(ViewIds.contact_list_recycler_view);
        // The search runs off the main thread, so the test polls until the first row is bound;
        // clicking earlier would hit a null view holder.
        assertTrue("results", SignedInSession.await(() -> results.findViewHolderForAdapterPosition(0) != null));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Running the main looper's pending tasks is what shows the group dialog that the click
        // posted.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView groups = dialog.getListView();
        // Index 1 is the second group by name, "Project Team" (id 2); performItemClick flips its
        // check, so the same call adds Bob the first time and removes him the second.
        groups.performItemClick(groups.getChildAt(index), index, groups.getItemIdAtPosition(index));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The membership change is only queued by the dialog; runServices carries it out, so the
        // server and the local table agree before the caller asserts.
        session.runServices();
        return screen;
    }

    /** The memberships the app holds after fetching the groups from the server again. */
    private static List<String> groupsOfBobOnTheServer(SignedInSession session) {
        // The fetch replaces the local memberships with the server's, so a change kept only
        // locally would vanish here.
        BroadcastSender.startService("EVENT_FETCH_MY_GROUPS", null, NetworkHelperService.class);
        session.runServices();
        return groupsOfBob();
    }

    @Test
    public void searchedContactIsAddedToACheckedGroupAndRemovedFromAnUnchecked() throws Exception {
        SignedInSession session = SignedInSession.signIn();
        // Groups by name: "Other Contacts" (id 1, Bob is in it), "Project Team" (id 2).
        assertEquals(List.of("1"), groupsOfBob());

        // Adding the contact closes the screen, and its toast ends with the fixed suffix checked
        // next.
        assertTrue(toggleGroupOfBob(session, 1).isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" was added to your contacts."));
        assertTrue(groupsOfBob().containsAll(List.of("1", "2")));
        // Two memberships after the refetch show the server stored the new one (id 2) next to id
        // 1.
        assertEquals(2, groupsOfBobOnTheServer(session).size());

        toggleGroupOfBob(session, 1);
        assertEquals(List.of("1"), groupsOfBob());
        // The unticked group is gone from the server too, not just from the local table.
        assertEquals(List.of("1"), groupsOfBobOnTheServer(session));

        // A fetch refused for a run-out sign-in signs in again and keeps what its retry got.
        session.server.expireTokens();
        assertEquals(List.of("1"), groupsOfBobOnTheServer(session));
        // Both groups are still listed after the refused-then-retried fetch, so the refusal did
        // not empty the group table.
        assertEquals(2, Group2.queryGroups(null, null, "name").size());
    }
}
