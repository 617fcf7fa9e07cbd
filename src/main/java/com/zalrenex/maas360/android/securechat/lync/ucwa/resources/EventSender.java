/*
 * Groups events by sender: the sender's relation, its href and the array of events from that
 * sender.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class EventSender {
    private String rel;
    private String href;
    private Event events[];

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }

    public Event[] getEvents() {
        return events;
    }

}
