/*
 * Maps one event: its type and status as strings, a link read from the key link, a second link
 * read from the key in, a reason, and any embedded resources. Each of these is null when its key
 * is absent.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the attributes of an event, such as its type and status.
 */
public class Event {
    private Link link;
    @SerializedName("_embedded")
    private EventEmbeddedResource embeddedResource;
    private String type;
    private Link in;
    private String status;
    private Reason reason;

    public Link getLink() {
        return link;
    }

    public EventEmbeddedResource getEmbeddedResource() {
        return embeddedResource;
    }

    public String getType() {
        return type;
    }

    public Link getIn() {
        return in;
    }

    public String getStatus() {
        return status;
    }

    public Reason getReason() {
        return reason;
    }
}
