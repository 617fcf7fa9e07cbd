/*
 * Maps an invitation. Direction, state, importance, subject, thread id and meeting URI are kept as
 * raw strings, together with the modalities on offer. Links come from _links, and the _embedded
 * object carries the inviting participant and the participants who accepted. EventEmbeddedResource
 * uses this type for both messaging and online meeting invitations.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ConversationInvitation {

    private String direction;
    private String importance;
    private String threadId;
    private String state;
    private String subject;
    private String rel;
    @SerializedName("_links")
    private Links links;
    private String onlineMeetingUri;
    private String[] availableModalities;
    @SerializedName("_embedded")
    private ConversationInvitationEmbeddedResource embeddedResource;

    public String getDirection() {
        return direction;
    }

    public String getImportance() {
        return importance;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getState() {
        return state;
    }

    public String getSubject() {
        return subject;
    }

    public String getRel() {
        return rel;
    }

    public Links getLinks() {
        return links;
    }

    /**
     * Null when the JSON has no onlineMeetingUri key.
     */
    public String getOnlineMeetingUri() {
        return onlineMeetingUri;
    }

    public String[] getAvailableModalities() {
        return availableModalities;
    }

    public ConversationInvitationEmbeddedResource getEmbeddedResource() {
        return embeddedResource;
    }
}
