/*
 * Exercises the chat database and its content URIs directly, writing rows through the model
 * classes and reading them back through the resolver. The first test lists sqlite_master and
 * checks that every expected table and trigger exists. The second writes a contact, a
 * conversation, a participant and one incoming and one outgoing message. It then checks the
 * conversation list row, the message view with and without a limit, the participant view, and the
 * outgoing queue filled by a trigger. The third stores groups and memberships and checks the
 * per-group contact counts and the lower-casing of member ids.
 */
package com.zalrenex.maas360.android.securechat.contentproviders.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChatDatabaseHelper;
import unnamed.ChatMessage;
import unnamed.Contact2;
import unnamed.ContactGroup;
import unnamed.ConversationListUris;
import unnamed.ConversationParticipant;
import unnamed.ConversationViewItemUris;
import unnamed.Group2;
import unnamed.GroupContactsHeaderUris;
import unnamed.GroupParticipantViewUris;
import unnamed.LocalConversation;
import unnamed.OutgoingMessage;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderInternalTest {

    /**
     * One resolver for all tests, taken from the running application so that its provider answers
     * the URIs used below.
     */
    private final ContentResolver resolver = MaaS360SecureChatApplication.getInstance().getContentResolver();

    @Test
    public void createsItsTablesAndTriggers() {
        Set<String> names = new HashSet<>();
        // sqlite_master lists tables and triggers alike, so one query checks both kinds of name.
        Cursor c = ChatDatabaseHelper.loadMigrationState(MaaS360SecureChatApplication.getInstance())
                .getReadableChatDatabase().rawQuery("SELECT name FROM sqlite_master", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        for (String name : new String[] {"UserAccount", "LyncApplication", "Conversation",
                "LyncServerConversation", "Message", "ConversationParticipant", "Contact", "Groups",
                "ContactGroup", "OutgoingMessage", "SearchResults", "MaasUserProfile", "ChatCertStore",
                "LyncConversationLogs", "conversationMsgUpdate", "conversationMsgCountDec",
                "outgoingMessageInsert"}) {
            // Only presence is checked, so extra objects such as indexes or views do not fail the
            // test.
            assertTrue(name, names.contains(name));
        }
    }

    @Test
    public void conversationWrittenThroughContractsComesBackThroughViewItemUris() {
        // The nanoTime suffix makes this chat id unique, so rows left by earlier writes to the
        // same database cannot match.
        String ann = "sip:ann" + System.nanoTime() + "@example.com";
        Contact2.saveContact(Contact2.toContentValues(new Contact2(ann, "ann@example.com", "Online", "Ann")));
        long conv = LocalConversation.insert(LocalConversation.toContentValues(
                new LocalConversation("srv-" + ann, "oneOnOne", "Ann", ann)));
        // insert returns the new row id, which is positive when the row was written.
        assertTrue(conv > 0);
        ConversationParticipant.save(ConversationParticipant.toContentValues(
                new ConversationParticipant(conv, ann, 1000L)));
        // This message comes from ann with status unread, so it is what the unread count below
        // measures.
        long incoming = ChatMessage.insert(ChatMessage.toValues(new ChatMessage(conv, "srv-" + ann,
                "hello from ann", "unread", "text", ann, 2000L, "m-" + ann, 0)));
        // The short constructor builds a local message from localuser. Its insert fires the
        // trigger that queues it in OutgoingMessage, which is checked at the end.
        long outgoing = ChatMessage.insert(ChatMessage.toValues(
                new ChatMessage(conv, "srv-" + ann, "hi Ann", "text", "localuser")));
        // Row ids grow with insertion order, so the outgoing message is the later and therefore
        // latest one.
        assertTrue(incoming > 0 && outgoing > incoming);

        // The conversation list: latest message, its sender, unread count and the contact's presence.
        Cursor list = resolver.query(ConversationListUris.contentUri, null, null, null, null);
        // The list may hold other conversations, so the row is found by id rather than by
        // position.
        assertTrue(moveToId(list, conv));
        assertEquals("hi Ann", string(list, "latestMsg"));
        assertEquals("localuser", string(list, "latestMsgSenderId"));
        // Only ann's unread message counts, giving 1; the local outgoing message does not.
        assertEquals(1, list.getInt(list.getColumnIndex("unreadMsgCount")));
        assertEquals("Online", string(list, "presence"));
        list.close();

        // The conversation: newest first, each with its sender's name and presence.
        Cursor items = resolver.query(ConversationViewItemUris.getItemUri(conv, 10), null, null, null, null);
        assertEquals(2, items.getCount());
        items.moveToFirst();
        assertEquals("hi Ann", string(items, "messageContent"));
        // A freshly written local message has delivery status new.
        assertEquals("new", string(items, "deliveryStatus"));
        items.moveToNext();
        assertEquals("hello from ann", string(items, "messageContent"));
        // The name comes from ann's stored contact, Ann, joined onto the message by sender id.
        assertEquals("Ann", string(items, "name"));
        assertEquals("text", string(items, "messageType"));
        assertEquals("oneOnOne", string(items, "convType"));
        items.close();
        Cursor limited = resolver.query(ConversationViewItemUris.getItemUri(conv, 1), null, null, null, null);
        // With a limit of 1 only the newest message remains.
        assertEquals(1, limited.getCount());
        limited.close();

        Cursor participants = resolver.query(GroupParticipantViewUris.getParticipantItemUri(conv), null, null, null, null);
        assertTrue(participants.moveToFirst());
        assertEquals("Ann", string(participants, "name"));
        participants.close();

        // The local message was queued for sending by the trigger.
        OutgoingMessage queued = OutgoingMessage.getMessage(outgoing);
        assertNotNull(queued);
        // The queued row points back to the conversation of the message that fired the trigger.
        assertEquals(conv, queued.getLocalConvId());
    }

    @Test
    public void groupsComeBackWithTheirContactCounts() {
        // A unique prefix keeps these group ids and names apart from groups written by other
        // tests.
        String g = "g" + System.nanoTime();
        Group2.insertGroups(Arrays.asList(new Group2(g + "a", 0, g + " Friends"), new Group2(g + "b", 0, g + " Empty")));
        // Group a gets two member rows; neither is stored as a contact by this test, and the first
        // id is written with a capital A.
        ContactGroup.insertContactGroups(Arrays.asList(new ContactGroup(g + "a", "sip:Ann" + g + "@example.com"),
                new ContactGroup(g + "a", "sip:bob@example.com")));

        Map<String, Integer> counts = new HashMap<>();
        Cursor c = resolver.query(GroupContactsHeaderUris.contentUri, null, null, null, null);
        while (c.moveToNext()) {
            counts.put(string(c, "name"), c.getInt(c.getColumnIndex("GROUP_CONTACTS_COUNT")));
        }
        c.close();
        // Friends counts 2 even though no contact was stored for its ann member, so the count is
        // taken from membership rows alone.
        assertEquals(Integer.valueOf(2), counts.get(g + " Friends"));
        // Empty has no member rows yet still appears with 0, so groups without members are kept in
        // the header list.
        assertEquals(Integer.valueOf(0), counts.get(g + " Empty"));
        // Member ids are stored lower-cased.
        assertEquals(Arrays.asList(g + "a"),
                ContactGroup.queryGroupIds("contactChatId = ?", new String[] {"sip:ann" + g + "@example.com"}, null));
    }

    /**
     * Scans forward from the cursor's current position and, on a match, leaves the cursor on that
     * row so the caller can read its columns.
     */
    private static boolean moveToId(Cursor c, long id) {
        while (c.moveToNext()) {
            if (c.getLong(c.getColumnIndex("_id")) == id) {
                return true;
            }
        }
        return false;
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }
}
