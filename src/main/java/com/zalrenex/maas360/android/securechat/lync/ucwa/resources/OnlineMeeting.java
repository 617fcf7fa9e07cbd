package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * The type Online meeting.
 */
public class OnlineMeeting {

    /**
     * The Online meeting uri.
     */
    private String onlineMeetingUri;

    /**
     * Gets online meeting uri.
     *
     * @return the online meeting uri
     */
    public String getOnlineMeetingUri() {
        // onlineMeetingUri has no @JsonKey, so it is read from the key of the same name; it is
        // null when absent.
        return onlineMeetingUri;
    }

    /**
     * Gets links.
     *
     * @return the links
     */
    public Links getLinks() {
        return links;
    }

    /**
     * The Links.
     */
    @SerializedName("_links")
    private Links links;
}
