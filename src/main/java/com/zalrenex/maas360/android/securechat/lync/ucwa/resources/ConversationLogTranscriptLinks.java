/*
 * Holds the link to this transcript page and the link to the next page; the second is null when
 * the JSON has none.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class ConversationLogTranscriptLinks {

   private Href self;
   private Href nextConversationLogTranscripts;

   public Href getSelf() {
      return self;
   }

   public Href getNextConversationLogTranscripts() {
      return nextConversationLogTranscripts;
   }
}
