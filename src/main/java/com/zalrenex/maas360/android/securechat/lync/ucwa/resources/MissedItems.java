/*
 * Gson model with two missed-conversation counters, a rel and _links; the counters are primitive
 * ints, so absent JSON keys read as 0 rather than null.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class MissedItems {

    public int getMissedConversationsCount() {
        return missedConversationsCount;
    }

    public int getUnreadMissedConversationsCount() {
        return unreadMissedConversationsCount;
    }

    public String getRel() {
        return rel;
    }

    public Links getLinks() {
        return links;
    }

    int missedConversationsCount;
    int unreadMissedConversationsCount;

    String rel;
    @SerializedName("_links")
    Links links;
}
