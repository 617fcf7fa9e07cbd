/*
 * Sends from an open conversation to bob, who is signed in on the same server. A message of only
 * spaces is not stored. Each real message is waited on until its status is "success" and then read
 * from bob's side. After the second message, bob polls up to three times to see alice's typing
 * notice, and the send queue must end empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import host.ChatPeer;
import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sending: send_text_button → Message → OutgoingMessage → OutgoingMessageService/Worker → chat
 * server → the event that confirms it; bob, another user of the server, receives each message and
 * the typing notice that typing in a started conversation sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ConversationSendTest extends SignedInChatTest {

    @Test
    public void sentMessagesReachThePeerAndTurnSent() throws Exception {
        ChatPeer bob = new ChatPeer("example.com\\bob", "bob-pw");
        long convId = new LyncChatManager().startNewConversation("sip:bob@example.com", "Bob Brown")
                .getLong("LOCAL_CONVERSATION_ID");
        ChatSettings conversation = open(convId);

        type(conversation, "   ");
        // Blank text is dropped before a message row is created, so the count stays 0.
        assertEquals("an empty message is not sent", 0, ChatMessage.countForConversation(convId));

        type(conversation, "hello bob");
        assertTrue(await(() -> "success".equals(status(convId, "hello bob"))));
        // nextMessage returns bob's next received message; ChatPeer.text extracts its body.
        assertEquals("hello bob", ChatPeer.text(bob.nextMessage()));

        // Sets the clock 6 s past current uptime before the second message is typed.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 6000);
        type(conversation, "second, and last");
        assertTrue(await(() -> "success".equals(status(convId, "second, and last"))));
        assertEquals("second, and last", ChatPeer.text(bob.nextMessage()));
        // The typing notice can arrive after the message, so at most three extra polls stop as
        // soon as it is seen.
        for (int i = 0; i < 3 && !bob.sawTyping; i++) {
            bob.poll();
        }
        assertTrue("bob saw alice typing", bob.sawTyping);
        assertNull("send queue empty", OutgoingMessage.findFirst(null, null));
    }
}
