/*
 * Gson fills four links of a log entry: itself, its transcripts, continuing the conversation and
 * marking it read. Any link the server leaves out stays null.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class ConversationLogDetailsLinks {

    private Href self;
    private Href conversationLogTranscripts;
    private Href continueMessaging;
    private Href markAsRead;

    public Href getSelf() {
        return self;
    }

    public Href getConversationLogTranscripts() {
        return conversationLogTranscripts;
    }

    public Href getContinueMessaging() {
        return continueMessaging;
    }

    public Href getMarkAsRead() {
        return markAsRead;
    }
}
