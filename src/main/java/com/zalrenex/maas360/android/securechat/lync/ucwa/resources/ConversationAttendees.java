/*
 * Maps an attendee listing: links from _links and, under _embedded, a wrapper holding the
 * participant array. Callers reach the participants through getEmbeddedResource().getParticipant()
 * and must check each step for null.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ConversationAttendees {
    @SerializedName("_links")
    Links links;
    @SerializedName("_embedded")
    ConversationAttendeesEmbeddedResource embeddedResource;
    String rel;

    public Links getLinks() {
        return links;
    }

    public ConversationAttendeesEmbeddedResource getEmbeddedResource() {
        return embeddedResource;
    }

    public String getRel() {
        return rel;
    }

}
