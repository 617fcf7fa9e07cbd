package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * The type Message transcript links.
 */
public class MessageTranscriptLinks {
    /**
     * The Plain message.
     */
    private Href plainMessage;

    /**
     * This class has fields only for self and plainMessage, so no other transcript link can be
     * read through it.
     */
    public Href getSelf() {
        return self;
    }

    private Href self;

    /**
     * Gets plain message.
     *
     * @return the plain message
     */
    public Href getPlainMessage() {
        return plainMessage;
    }

}
