/*
 * Puts a message on the server before alice's session starts, then checks what the sign-in brings
 * back. The single test polls the local conversation with bob until its contents hold both a
 * missed-conversation marker and bob's text.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import host.ChatPeer;
import host.ChatServer;
import host.agent.ManagedDevice;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What happened while alice was signed out: bob's invitation is a missed item (ConversationEventHandler
 * records a missed conversation) and the conversation log brings its message (ConversationLogFetcher).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ConversationHistoryTest extends SignedInChatTest {

    @BeforeClass
    public static void bobWritesFirst() throws Exception {
        // The server has to be running before bob can sign in and send.
        ChatServer.start();
        new ChatPeer("example.com\\bob", "bob-pw").startConversation("sip:alice@example.com", "while you were away");
    }

    @Test
    public void missedConversationAndItsLogArriveAfterSignIn() throws Exception {
        // Both entries must appear: the marker comes from the invitation event and the text from
        // the conversation log.
        assertTrue(await(() -> contents(LocalConversation.findIdByPartId("sip:bob@example.com"))
                .containsAll(List.of("missedConversation", "while you were away"))));
    }
}
