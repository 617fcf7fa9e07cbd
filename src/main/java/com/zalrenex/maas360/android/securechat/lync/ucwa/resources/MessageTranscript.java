package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import unnamed.JsonKey;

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
    @JsonKey(value = "_links")
    private MessageTranscriptLinks links;

    /**
     * The Rel.
     */
    String rel;
}
