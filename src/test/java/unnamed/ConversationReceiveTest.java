/*
 * Runs bob's messages through to alice's tables, notifications and open conversation view. Bob's
 * first message arrives while no conversation view is open: it is stored unread, counted on the
 * conversation and notified once. With the conversation opened, bob's typing notice shows his name
 * and his second message is stored already read. The messages helper reads the conversation's rows
 * ordered by timestamp, so index 0 is the first message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import host.ChatPeer;
import host.agent.ManagedDevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Receiving: bob writes; the event channel → LyncEventHandler → ConversationEventHandler → tables;
 * with the conversation closed ChatObserver → NotificationController notifies, with it open
 * bob's typing shows and his message arrives read in the conversation view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ConversationReceiveTest extends SignedInChatTest {

    @Test
    public void receivedMessagesLandInTablesAndNotifyWhileClosed() throws Exception {
        ChatPeer bob = new ChatPeer("example.com\\bob", "bob-pw");
        // Turns the invitation's href into the conversation's, such as
        // ".../messagingInvitations/abc" into ".../conversations/abc", which the typing and send
        // calls need.
        String conversationHref = bob.startConversation("sip:alice@example.com", "hi alice")
                .replaceFirst("messagingInvitations/(.*)$", "conversations/$1");

        // Polls until exactly one message is stored, after which the id and first row can be read
        // directly.
        assertTrue(await(() -> messages(LocalConversation.findIdByPartId("sip:bob@example.com")).size() == 1));
        long convId = LocalConversation.findIdByPartId("sip:bob@example.com");
        ChatMessage received = messages(convId).get(0);
        assertEquals("hi alice", received.getMessageContent());
        assertEquals("sip:bob@example.com", received.getSenderId());
        assertEquals("unread", received.getStatus());
        assertEquals(1, LocalConversation.findById(convId).getUnreadMsgCount());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, since only one message came in while closed.
        assertTrue("notified", await(() -> shadowOf(nm).getAllNotifications().size() == 1));

        ChatSettings conversation = open(convId);
        bob.typing(conversationHref);
        TextView typing = conversation.getView().findViewById(ViewIds.participant_typing_message);
        // The typing line must be visible and name the sender, Bob Brown.
        assertTrue("typing shown", await(() -> typing.getVisibility() == View.VISIBLE
                && typing.getText().toString().contains("Bob Brown")));
        bob.send(conversationHref, "are you there?");
        // The message must be in the table and in the view's adapter before the status is checked.
        assertTrue(await(() -> messages(convId).size() == 2 && conversation.messageAdapter.getItemCount() == 2));
        // Index 1 is the later message; it arrives while the view is open, so it is stored read.
        assertEquals("read", messages(convId).get(1).getStatus());
    }

    private static List<ChatMessage> messages(long convId) {
        return ChatMessage.queryList("localConvId=?", new String[] {String.valueOf(convId)}, "timestamp");
    }
}
