/*
 * Read-only pair filled from JSON; rel tells what href points to, and both stay null when absent.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * The "link" and "in" parts of an event, JSON {"rel", "href"}.
 */
public class Link {

    private String rel;
    private String href;

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
