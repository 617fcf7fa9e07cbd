package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import unnamed.JsonKey;

/**
 * Its "_links" map to MissedConversationsLinks, which holds conversation links as an array.
 */
public class MissedConversations {
    public MissedConversationsLinks getLinks() {
        return links;
    }

    public String getRel() {
        return rel;
    }

    String rel;
    @JsonKey(value = "_links")
    MissedConversationsLinks links;
}
