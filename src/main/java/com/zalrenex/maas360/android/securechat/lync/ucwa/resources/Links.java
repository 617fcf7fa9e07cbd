package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Holds the links a resource lists under its JSON "_links" object. Many resource types share this
 * class, so one instance fills only the fields whose keys appear in that response; every other
 * field stays null. Check a getter's result before following the link.
 */
public class Links {
    private Href myContacts;
    private Href self;
    private Href subscribedContacts;
    private Href presenceSubscriptions;
    private Href myContactsAndGroupsSubscription;
    private Href myGroups;
    private Href myGroupMemberships;
    private Href myPrivacyRelationships;
    private Href batch;
    private Href events;
    /**
     * me is read from its own key and is set independently of self; one being present says nothing
     * about the other.
     */
    private Href me;
    private Href presence;
    private Href next;
    private Href resume;
    private Href resync;
    private Href user;
    /**
     * Whether any of the following links is present depends on which resource was parsed, not on
     * this class; no field here is required.
     */
    private Href conversations;
    private Href applications;
    private Href policies;
    private Href search;
    private Href startMessaging;
    private Href applicationSharing;
    private Href audioVideo;
    private Href dataCollaboration;
    private Href phoneAudio;
    private Href startOnlineMeeting;
    private Href addParticipant;
    private Href message;
    private Href messaging;
    private Href plainMessage;
    private Href stopMessaging;
    private Href to;
    private Href accept;
    private Href decline;
    private Href sendMessage;
    private Href setIsTyping;
    private Href participant;
    private Href typingParticipants;
    private Href localParticipant;
    private Href reportMyActivity;
    private Href photo;
    private Href contactPresence;
    private Href conversation;
    private Href contact;
    private Href myOnlineMeetings;
    private Href contactPhoto;
    private Href joinOnlineMeeting;
    private Href makeMeAvailable;
    private Href phoneDialInInformation;
    private Href myAssignedOnlineMeeting;
    private Href from;
    private Href htmlMessage;
    private Href addMessaging;
    private Href attendees;
    private Href onlineMeetingDefaultValues;
    private Href onlineMeetingEligibleValues;
    private Href onlineMeetingInvitationCustomization;
    private Href onlineMeetingPolicies;
    private Href conversationLogs;
    private Href removeContactFromAllGroups;
    /**
     * Each getter returns the stored Href itself, not a copy. Href is mutable through setHref, so
     * a caller that changes it changes what every later caller of this Links sees.
     */
    private Href groupContacts;

    /**
     * Returns null unless the parsed resource listed a groupContacts link.
     */
    public Href getGroupContacts() {
        return groupContacts;
    }

    /**
     * Get self URI.
     *
     * @return self uri.
     */
    public Href getSelf() {
        return self;
    }

    /**
     * Get user URI.
     *
     * @return user uri.
     */

    public Href getUser() {
        return user;
    }

    /**
     * Get make me available uri.
     *
     * @return make me available uri.
     */
    public Href getMakeMeAvailable() {
        return makeMeAvailable;
    }

    /**
     * Get photo
     *
     * @return photo.
     */
    public Href getPhoto() {
        return photo;
    }

    /**
     * Get presence subscription
     *
     * @return presence subscription.
     */
    public Href getPresenceSubscriptions() {
        return presenceSubscriptions;
    }

    /**
     * Get subscribed contacts.
     *
     * @return subscribed contacts.
     */

    public Href getSubscribedContacts() {
        return subscribedContacts;
    }

    /**
     * presenceSubscriptionMemberships is declared below this getter rather than with the other
     * fields. It is filled and read the same way and is null when the response lists no such link.
     */
    public Href getPresenceSubscriptionMemberships() {
        return presenceSubscriptionMemberships;
    }

    /**
     * Declaration position has no effect on mapping or access; moving this field up with the
     * others changes nothing.
     */
    private Href presenceSubscriptionMemberships;

    public Href getMyGroups() {
        return myGroups;
    }

    public Href getMyGroupMemberships() {
        return myGroupMemberships;
    }

    public Href getMyContacts() {
        return myContacts;
    }

    public Href getMyPrivacyRelationships() {
        return myPrivacyRelationships;
    }

    public Href getMyContactsAndGroupsSubscription() {
        return myContactsAndGroupsSubscription;
    }

    public Href getSearch() {
        return search;
    }

    public Href getMyOnlineMeetings() {
        return myOnlineMeetings;
    }

    public Href getOnlineMeetingDefaultValues() {
        return onlineMeetingDefaultValues;
    }

    public Href getOnlineMeetingEligibleValues() {
        return onlineMeetingEligibleValues;
    }

    public Href getOnlineMeetingInvitationCustomization() {
        return onlineMeetingInvitationCustomization;
    }

    public Href getOnlineMeetingPolicies() {
        return onlineMeetingPolicies;
    }

    public Href getPhoneDialInInformation() {
        return phoneDialInInformation;
    }

    public Href getMyAssignedOnlineMeeting() {
        return myAssignedOnlineMeeting;
    }

    /**
     * Get href.
     *
     * @return href.
     */
    public Href getConversations() {
        return conversations;
    }

    public Href getStartMessaging() {
        return startMessaging;
    }

    public Href getStartOnlineMeeting() {
        return startOnlineMeeting;
    }

    public Href getJoinOnlineMeeting() {
        return joinOnlineMeeting;
    }

    /**
     * Get applications.
     *
     * @return applications.
     */

    public Href getApplications() {
        return applications;
    }

    /**
     * Get policies.
     *
     * @return policies.
     */
    public Href getPolicies() {
        return policies;
    }

    /**
     * Get batch.
     *
     * @return batch.
     */

    public Href getBatch() {
        return batch;
    }

    /**
     * Get href.
     *
     * @return href.
     */

    public Href getEvents() {
        return events;
    }

    /**
     * Get presence.
     *
     * @return presence.
     */

    public Href getPresence() {
        return presence;
    }

    public Href getReportMyActivity() {
        return reportMyActivity;
    }

    /**
     * Get href.
     *
     * @return href.
     */
    public Href getNext() {
        return next;
    }

    /**
     * Get resume.
     *
     * @return resume.
     */
    public Href getResume() {
        return resume;
    }

    /**
     * Get re-sync.
     *
     * @return resync.
     */
    public Href getResync() {
        return resync;
    }

    /**
     * Get conversation.
     *
     * @return conversation.
     */

    public Href getConversation() {
        return conversation;
    }

    /**
     * Get contact.
     *
     * @return contact.
     */
    public Href getContact() {
        return contact;
    }

    /**
     * Get contact presence.
     *
     * @return contact presence.
     */
    public Href getContactPresence() {
        return contactPresence;
    }

    /**
     * Get contact photo.
     *
     * @return contact photo.
     */
    public Href getContactPhoto() {
        return contactPhoto;
    }

    /**
     * Get to.
     *
     * @return to contact.
     */
    public Href getTo() {
        return to;
    }

    /**
     * Get messaging.
     *
     * @return messaging.
     */
    public Href getMessaging() {
        return messaging;
    }

    /**
     * Get message.
     *
     * @return message.
     */
    public Href getMessage() {
        return message;
    }

    /**
     * Get stop messaging.
     *
     * @return stop messaging.
     */
    public Href getStopMessaging() {
        return stopMessaging;
    }

    /**
     * Get send message.
     *
     * @return send message.
     */
    public Href getSendMessage() {
        return sendMessage;
    }

    /**
     * Get set is typing.
     *
     * @return set is typing.
     */
    public Href getSetIsTyping() {
        return setIsTyping;
    }

    /**
     * Get typing participants.
     *
     * @return typing participants.
     */
    public Href getTypingParticipants() {
        return typingParticipants;
    }

    /**
     * Get application sharing.
     *
     * @return application sharing.
     */
    public Href getApplicationSharing() {
        return applicationSharing;
    }

    /**
     * Get audio video.
     *
     * @return audio video.
     */
    public Href getAudioVideo() {
        return audioVideo;
    }

    /**
     * Get data collaboration
     *
     * @return data collaboration.
     */
    public Href getDataCollaboration() {
        return dataCollaboration;
    }

    /**
     * Get phone audio.
     *
     * @return phone audio.
     */
    public Href getPhoneAudio() {
        return phoneAudio;
    }

    /**
     * Get local participant.
     *
     * @return local participant.
     */
    public Href getLocalParticipant() {
        return localParticipant;
    }

    /**
     * Get add participant.
     *
     * @return add participant.
     */
    public Href getAddParticipant() {
        return addParticipant;
    }

    /**
     * Get participant.
     *
     * @return  participant.
     */
    public Href getParticipant() {
        return participant;
    }

    /**
     * Get plain message.
     *
     * @return plain message href.
     */
    public Href getPlainMessage() {
        return plainMessage;
    }

    /**
     * Get accept.
     *
     * @return accept.
     */
    public Href getAccept() {
        return accept;
    }

    /**
     * Get decline.
     *
     * @return decline.
     */
    public Href getDecline() {
        return decline;
    }

    /**
     * Get me.
     *
     * @return me.
     */
    public Href getMe() {
        return me;
    }

    /**
     * Get from.
     *
     * @return from.
     */
    public Href getFrom() {
        return from;
    }

    /**
     * Get html message.
     *
     * @return html message.
     */
    public Href getHtmlMessage() {
        return htmlMessage;
    }

    /**
     * Get add messaging.
     *
     * @return add messaging.
     */
    public Href getAddMessaging() {
        return addMessaging;
    }

    public Href getAttendees() {
        return attendees;
    }

    /**
     * Get conversation logs.
     *
     * @return conversation logs.
     */
    public Href getConversationLogs() {
        return conversationLogs;
    }

    /**
     * Get remove contact from all groups.
     *
     * @return  href.
     */
    public Href getRemoveContactFromAllGroups() {
        return removeContactFromAllGroups;
    }
}
