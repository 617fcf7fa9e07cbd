package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * The type Message transcript.
 */
public class MessageTranscript {
    /**
     * Gets links.
     *
     * @return the links
     */
    public MessageTranscriptLinks getLinks() {
        // Returns MessageTranscriptLinks rather than the general Links, so only plainMessage and
        // self are read from a transcript.
        return links;
    }

    /**
     * Gets rel.
     *
     * @return the rel
     */
    public String getRel() {
        return rel;
    }

    /**
     * The Links.
     */
    @SerializedName("_links")
    private MessageTranscriptLinks links;

    /**
     * The Rel.
     */
    String rel;
}
