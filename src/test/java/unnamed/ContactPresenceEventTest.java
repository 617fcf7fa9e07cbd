/*
 * Gets alice's conversation list subscribed to bob's presence, then has bob change it on the
 * server. The setup makes bob start a conversation, giving alice a one-on-one partner. The test
 * then waits for the conversation list fragment to record its own part id and bob's in
 * otherPartIds. Once bob sets "Away", polling the contact table shows the new value without the
 * list being refreshed.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import host.ChatPeer;
import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Contacts' presence, live: the conversation list subscribes to the presence of its one-on-one
 * partners; when bob changes his own presence, the "people" event on alice's channel
 * (LyncEventHandler) makes LyncChatManager fetch it, and her list has it without a refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ContactPresenceEventTest extends SignedInChatTest {

    @Test
    public void contactsNewPresenceArrivesOnTheEventChannel() throws Exception {
        ChatPeer bob = new ChatPeer("example.com\\bob", "bob-pw");
        bob.startConversation("sip:alice@example.com", "hello");
        // The conversation must exist first, since the list subscribes only to partners of its
        // existing conversations.
        assertTrue(await(() -> LocalConversation.findIdByPartId("sip:bob@example.com") > 0));

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).setAction("OPEN_NORMAL_VIEW_INTENT")).setup().get();
        ConversationListFragment list = (ConversationListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ConversationListView");
        // Polls because the subscription is set up asynchronously after the fragment loads.
        assertTrue("subscribed", await(() -> list.currentPartId != null && list.otherPartIds.contains("sip:bob@example.com")));

        bob.presence("Away");
        // Presence is read from the stored contact, so the value got there through the event and
        // fetch path alone.
        assertTrue(await(() -> "Away".equals(Contact2.findByChatUserId("sip:bob@example.com").getPresence())));
    }
}
