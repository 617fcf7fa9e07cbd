package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * The type Online meetings.
 */
public class OnlineMeetings {
    /**
     * Gets links.
     *
     * @return the links
     */
    public Links getLinks() {
        // Unlike OnlineMeeting, this carries rel and no meeting URI; its links use the general
        // Links type.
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
    private Links links;


    /**
     * The Rel.
     */
    private String rel;
}
