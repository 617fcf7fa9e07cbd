/*
 * Maps a page of a conversation transcript. It holds links from _links, among them the link to the
 * next page, and under _embedded the array of transcript entries.
 * getLinks().getNextConversationLogTranscripts() gives the next-page link.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ConversationLogTranscript {

   @SerializedName("_links")
   private ConversationLogTranscriptLinks links;
   @SerializedName("_embedded")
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
