/*
 * Holds the resources an event can embed, with one field per possible JSON key. Gson sets only the
 * fields whose keys appear and leaves the rest null, so callers test each getter for null.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class EventEmbeddedResource {
    Conversation conversation;
    /**
     * Read from the key messagingInvitation. It shares its type with onlineMeetingInvitation, so
     * callers can tell the two apart only by which getter returns a value.
     */
    ConversationInvitation messagingInvitation;
    MissedItems missedItems;
    OnlineMeeting onlineMeeting;
    ConversationInvitation onlineMeetingInvitation;
    Participant localParticipant;
    Messaging messaging;
    Message message;

    public ConversationInvitation getMessagingInvitation() {
        return messagingInvitation;
    }

    public Messaging getMessaging() {
        return messaging;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Message getMessage() {
        return message;
    }

    public Participant getLocalParticipant() {
        return localParticipant;
    }

    public ConversationInvitation getOnlineMeetingInvitation() {
        return onlineMeetingInvitation;
    }

    public MissedItems getMissedItems() {
        return missedItems;
    }

    public OnlineMeeting getOnlineMeeting() {
        return onlineMeeting;
    }
}
