/*
 * Runs a received conversation through the conversation list screen. Bob writes once, and the test
 * waits until the local row shows one unread message before opening ChatActivity. The toolbar
 * search is checked with a query that matches nothing and one that matches the message text. A tap
 * on the row's avatar selects it, and the test calls the action mode's mark-read item directly.
 * Two local broadcasts then show and hide the offline banner.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import host.ChatPeer;
import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The conversation list: a received conversation is listed with its unread count, the search
 * narrows the list, selecting a row by its avatar then "mark read" clears the count, and the
 * offline banner follows the device's connectivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ConversationListTest extends SignedInChatTest {

    @Test
    public void listSearchMarkReadAndOfflineBanner() throws Exception {
        new ChatPeer("example.com\\bob", "bob-pw").startConversation("sip:alice@example.com", "lunch today?");
        assertTrue(await(() -> LocalConversation.findIdByPartId("sip:bob@example.com") > 0));
        long convId = LocalConversation.findIdByPartId("sip:bob@example.com");
        // The unread count is updated after the row is inserted, so it is polled on its own.
        assertTrue(await(() -> LocalConversation.findById(convId).getUnreadMsgCount() == 1));

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).setAction("OPEN_NORMAL_VIEW_INTENT")).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.conversation_list_recycler_view);
        assertTrue(await(() -> rows(list) == 1));
        // The badge shows the same count as the table.
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(ViewIds.unread_conv_count)).getText().toString());

        MenuItem search = ((Toolbar) activity.findViewById(ViewIds.maas_common_toolbar)).getMenu().findItem(ViewIds.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("nobody", true);
        assertTrue("no match", await(() -> rows(list) == 0));
        ((SearchView) search.getActionView()).setQuery("lunch", true);
        assertTrue("match", await(() -> rows(list) == 1));
        search.collapseActionView();

        // Tapping the avatar enters selection mode instead of opening the conversation.
        list.getChildAt(0).findViewById(ViewIds.senderInitialImage).performClick();
        ConversationListAdapter adapter = (ConversationListAdapter) list.getAdapter();
        assertEquals(1, adapter.getSelectedCount());
        // The action item is delivered to the adapter's callback directly, with a RoboMenuItem
        // carrying the mark_read id.
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode, new RoboMenuItem(ViewIds.mark_read));
        assertTrue("read", await(() -> LocalConversation.findById(convId).getUnreadMsgCount() == 0));

        BroadcastSender.sendLocalBroadcast("DEVICE_WENT_OFFLINE", null);
        // The banner follows the broadcasts only, so no real network change is needed.
        assertTrue("offline banner", await(() -> activity.findViewById(ViewIds.network_error).getVisibility() == View.VISIBLE));
        BroadcastSender.sendLocalBroadcast("DEVICE_CAME_ONLINE", null);
        assertTrue("banner gone", await(() -> activity.findViewById(ViewIds.network_error).getVisibility() == View.GONE));
    }
}
