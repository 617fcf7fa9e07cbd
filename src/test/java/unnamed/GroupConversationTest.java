/*
 * Plays two remote peers against the signed-in user. Bob opens a one-on-one, adds carol, and both
 * of them post. The test then waits for the app to store a group conversation holding two text
 * messages, and walks the UI from the conversation list to the open conversation and its
 * participants dialog. await, rows, texts, open and app come from SignedInChatTest. Every check is
 * polled with await because the app stores the server's events asynchronously.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import host.ChatPeer;
import host.agent.ManagedDevice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A group from a participant added: bob adds carol to his conversation with alice; the participant
 * "added" event → ConversationEventHandler turns it into a new local group conversation, listed
 * beside the one-on-one, whose view names each sender (ChatAdapter) and whose menu's participants
 * item (GroupParticipantsFragment) lists bob and carol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class GroupConversationTest extends SignedInChatTest {

    @Test
    public void addedParticipantMakesAGroupWithNamedSendersAndParticipants() throws Exception {
        ChatPeer bob = new ChatPeer("example.com\\bob", "bob-pw");
        ChatPeer carol = new ChatPeer("example.com\\carol", "carol-pw");
        bob.startConversation("sip:alice@example.com", "hi alice");
        // The one-on-one, keyed by bob's id, must exist before carol is added.
        assertTrue(await(() -> LocalConversation.findIdByPartId("sip:bob@example.com") > 0));
        bob.addParticipant(bob.conversation, "sip:carol@example.com");
        // At most five polls; the loop ends as soon as carol has a conversation.
        for (int i = 0; i < 5 && carol.conversation == null; i++) {
            carol.poll();
        }
        bob.send(bob.conversation, "welcome carol");
        carol.send(carol.conversation, "hello all");
        // Group conversations are found under the fixed participant id
        // "groupparticipantchatuserid" rather than under any user's id.
        assertTrue("group", await(() -> LocalConversation.findIdByPartId("groupparticipantchatuserid") > 0));
        long group = LocalConversation.findIdByPartId("groupparticipantchatuserid");
        // Two text rows in the group: bob's welcome and carol's reply.
        assertTrue(await(() -> ChatMessage.queryList("localConvId=? AND type='text'",
                new String[] {String.valueOf(group)}, null).size() == 2));

        ChatActivity list = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).setAction("OPEN_NORMAL_VIEW_INTENT")).setup().get();
        RecyclerView rows = list.findViewById(ViewIds.conversation_list_recycler_view);
        // The group, whose last message is carol's, is row 0 and the one-on-one is row 1; the
        // group's sender names list carol before bob.
        assertTrue("one-on-one and group listed", await(() -> rows(rows) == 2
                && texts(rows, ViewIds.sender_names).equals(List.of("Carol Clark, Bob Brown", "Bob Brown"))));
        assertEquals("Carol Clark: hello all", texts(rows, ViewIds.last_msg).get(0));

        ChatSettings conversation = open(group);
        RecyclerView messages = conversation.getView().findViewById(ViewIds.conversation_recycler_view);
        assertTrue("senders named", await(() -> texts(messages, ViewIds.senderName).containsAll(List.of("Bob Brown", "Carol Clark"))));

        FragmentActivity activity = conversation.getActivity();
        MenuItem item = ((Toolbar) activity.findViewById(ViewIds.maas_common_toolbar)).getMenu()
                .findItem(ViewIds.action_showParticipants);
        // The participants item is visible for a group conversation.
        assertTrue(item.isVisible());
        // Going through onMenuItemSelected runs the activity's own menu handling, as a real tap
        // would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentByTag("GroupParticipantsDialog") != null));
        GroupParticipantsFragment participants = (GroupParticipantsFragment)
                activity.getSupportFragmentManager().findFragmentByTag("GroupParticipantsDialog");
        RecyclerView people = participants.getView().findViewById(ViewIds.group_participants_recycler_view);
        // Compared as a set, so the dialog's order does not matter; alice, the signed-in user, is
        // not in the list.
        assertTrue("participants", await(() -> new HashSet<>(texts(people, ViewIds.participant_name))
                .equals(Set.of("Bob Brown", "Carol Clark"))));
    }
}
