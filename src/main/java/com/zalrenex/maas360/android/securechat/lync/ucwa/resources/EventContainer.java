/*
 * Top level of an event response: links from _links and an array of senders read from the singular
 * key sender, each sender holding its own events. Both fields have setters as well as getters.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class EventContainer {
    @SerializedName("_links")
    private Links links;
    @SerializedName("sender")
    private EventSender senders[];

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public EventSender[] getSenders() {
        return senders;
    }

    public void setSenders(EventSender[] senders) {
        this.senders = senders;
    }

}
