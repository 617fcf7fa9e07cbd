package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import unnamed.bho;

public class ConversationLogTranscript {

   /**
    * Typed ConversationLogTranscriptLinks, which is the type that carries
    * nextConversationLogTranscripts.
    */
   @bho(a = "_links")
   private ConversationLogTranscriptLinks links;
   @bho(a = "_embedded")
   private ConversationLogTranscriptEmbeddedResource embeddedResource;
   private String rel;

   public ConversationLogTranscriptLinks getLinks() {
      return links;
   }

   public ConversationLogTranscriptEmbeddedResource getEmbeddedResource() {
      return embeddedResource;
   }

   public String getRel() {
      return rel;
   }
}
