/*
 * Holds a self link plus an array of conversation links, null if absent.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class MissedConversationsLinks {
    public Href getSelf() {
        return self;
    }

    public Href[] getConversation() {
        return conversation;
    }

    private Href self;
    private Href[] conversation;
}
