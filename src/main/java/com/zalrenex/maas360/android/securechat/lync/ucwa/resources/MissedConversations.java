/*
 * Gson model pairing a rel with a _links block whose conversation entry is an array of Hrefs.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class MissedConversations {
    public MissedConversationsLinks getLinks() {
        return links;
    }

    public String getRel() {
        return rel;
    }

    String rel;
    @SerializedName("_links")
    MissedConversationsLinks links;
}
