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
import unnamed.SignedInSession;
import unnamed.ViewIds;

import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;

/**
 * Job 13: a directory user found in the add-contact screen is put into a checked group; the chat
 * server keeps the membership, so it is still there when the groups are fetched again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class AddContactActivityTest {

    private static List<String> groupsOfBob() {
        return ContactGroup.queryGroupNames("contactChatId=?", new String[] {"sip:bob@example.com"}, null);
    }

    @Test
    public void searchedContactIsAddedToTheCheckedGroup() throws Exception {
        SignedInSession session = SignedInSession.signIn();
        assertEquals(List.of("1"), groupsOfBob());

        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.search_edit_text)).setText("bo");
        RecyclerView results = screen.findViewById(ViewIds.contact_list_recycler_view);
        assertTrue("results", SignedInSession.await(() -> results.findViewHolderForAdapterPosition(0) != null));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Groups by name: "Other Contacts" (checked, Bob is in it), "Project Team".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView groups = dialog.getListView();
        assertTrue(groups.isItemChecked(0));
        groups.performItemClick(groups.getChildAt(1), 1, groups.getItemIdAtPosition(1));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(screen.isFinishing());

        session.runServices();
        assertEquals("Bob Brown was added to your contacts.", ShadowToast.getTextOfLatestToast());
        assertTrue(groupsOfBob().contains("2"));

        BroadcastSender.startService("EVENT_FETCH_MY_GROUPS", null, NetworkHelperService.class);
        session.runServices();
        assertEquals(2, groupsOfBob().size());
        assertTrue(groupsOfBob().containsAll(List.of("1", "2")));
    }
}
