/*
 * Starts a conversation with bob, who never signs in, and sends one message in it. The test waits
 * until that message's status turns "failed". It also checks that the outgoing queue is empty and
 * that the conversation still holds only that one message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A message the server does not deliver (bob is not signed in, so the invitation fails) turns
 * failed and leaves the send queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ConversationSendFailureTest extends SignedInChatTest {

    @Test
    public void undeliveredMessageTurnsFailed() throws Exception {
        // startNewConversation returns a bundle whose LOCAL_CONVERSATION_ID names the new local
        // conversation.
        long convId = new LyncChatManager().startNewConversation("sip:bob@example.com", "Bob Brown")
                .getLong("LOCAL_CONVERSATION_ID");
        type(open(convId), "anyone there?");
        assertTrue(await(() -> "failed".equals(status(convId, "anyone there?"))));
        assertNull("send queue empty", OutgoingMessage.findFirst(null, null));
        // One row means the failure changed the status in place; no second copy was stored for a
        // retry.
        assertEquals(1, ChatMessage.countForConversation(convId));
    }
}
