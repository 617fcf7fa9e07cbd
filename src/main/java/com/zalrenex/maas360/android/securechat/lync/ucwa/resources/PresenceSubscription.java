/*
 * Gson model of a presence subscription resource with rel, id and _links, where links is typed as
 * PresenceSubscriptionLinks rather than the shared Links.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class PresenceSubscription {
    public PresenceSubscriptionLinks getLinks() {
        return links;
    }

    public String getRel() {
        return rel;
    }

    public String getId() {
        return id;
    }

    private String rel;
    private String id;
    @SerializedName("_links")
    private PresenceSubscriptionLinks links;
}
