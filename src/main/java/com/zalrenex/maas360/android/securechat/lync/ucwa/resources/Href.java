/*
 * Read from JSON; revision has no setter, so only deserialization fills it, and it stays null when
 * absent.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * A link target, JSON {"href", "revision"}. revision is only sent on versioned links such as
 * myGroupMemberships.
 */
public class Href {

    private String href;
    private String revision;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getRevision() {
        return revision;
    }
}
