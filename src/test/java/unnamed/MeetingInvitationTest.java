/*
 * Uses one remote peer, bob, to start a one-on-one, then send a meeting invitation naming alice
 * and carol, then post a message in his conversation. The test waits until the group's local
 * conversation links to a server conversation with a meeting uri. It checks that looking up that
 * meeting gives the same local conversation, then checks that the conversation list shows both
 * rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import host.ChatPeer;
import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A group from an online meeting invitation: bob, who has a one-on-one with alice, invites alice
 * and carol to a meeting; the onlineMeetingInvitation event → ConversationEventHandler makes a
 * group keyed by the meeting uri, listed as its own conversation, and bob's message in the
 * meeting lands there, not in the one-on-one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class MeetingInvitationTest extends SignedInChatTest {

    @Test
    public void meetingInvitationIsItsOwnGroupConversation() throws Exception {
        ChatPeer bob = new ChatPeer("example.com\\bob", "bob-pw");
        bob.startConversation("sip:alice@example.com", "hi alice");
        // The one-on-one must be stored first, so the invitation's group is a second conversation.
        assertTrue(await(() -> LocalConversation.findIdByPartId("sip:bob@example.com") > 0));
        bob.meetingInvitation("Planning", "sip:alice@example.com", "sip:carol@example.com");
        bob.send(bob.conversation, "agenda?");
        assertTrue("group", await(() -> meetingUri() != null));
        // Both lookups, by the group participant id and by the meeting uri, must reach the same
        // local conversation.
        assertEquals(LocalConversation.findIdByPartId("groupparticipantchatuserid"),
                ServerConversation.getByOnlineMeeting(meetingUri()).getLocalConvId());

        ChatActivity list = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).setAction("OPEN_NORMAL_VIEW_INTENT")).setup().get();
        RecyclerView rows = list.findViewById(ViewIds.conversation_list_recycler_view);
        assertTrue("meeting listed beside the one-on-one", await(() -> rows(rows) == 2
                && texts(rows, ViewIds.last_msg).contains("Bob Brown: agenda?")));
        // The one-on-one keeps its own last message, which has no sender prefix.
        assertTrue(texts(rows, ViewIds.last_msg).contains("hi alice"));
    }

    /** The meeting uri of the group conversation, once the app has stored its rows. */
    private static String meetingUri() {
        long id = LocalConversation.findIdByPartId("groupparticipantchatuserid");
        LocalConversation group = id > 0 ? LocalConversation.findById(id) : null;
        ServerConversation server = group == null ? null : ServerConversation.getServerConversation(group.getLatestServerConvId());
        return server == null ? null : server.getMeetingUri();
    }
}
