package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import unnamed.bho;

public class ConversationLogTranscriptDetails {

   @bho(a = "_links")
   private ConversationLogTranscriptDetailsLinks links;
   @bho(a = "_embedded")
   private ConversationLogTranscriptDetailsEmbeddedResource embeddedResource;
   /**
    * timeStamp is kept as the raw string and never parsed here, so callers must handle its format.
    */
   private String timeStamp;
   private String rel;

   public String getTimeStamp() {
      return timeStamp;
   }

   public ConversationLogTranscriptDetailsLinks getLinks() {
      return links;
   }

   public ConversationLogTranscriptDetailsEmbeddedResource getEmbeddedResource() {
      return embeddedResource;
   }

   public String getRel() {
      return rel;
   }
}
