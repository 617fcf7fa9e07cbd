/*
 * Holds the participants embedded in an invitation: one sender under from and an array under
 * acceptedByParticipant. Either may be null.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class ConversationInvitationEmbeddedResource {

    Participant from;
    Participant acceptedByParticipant[];

    public Participant getFrom() {
        return from;
    }

    public Participant[] getAcceptedByParticipant() {
        return acceptedByParticipant;
    }
}
