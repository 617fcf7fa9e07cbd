/*
 * Holds the participant array read from the JSON key participant; it is null if that key is
 * absent.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class ConversationAttendeesEmbeddedResource {
    Participant participant[];

    public Participant[] getParticipant() {
        return participant;
    }
}
