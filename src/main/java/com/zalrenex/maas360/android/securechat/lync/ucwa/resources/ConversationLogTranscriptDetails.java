/*
 * Maps one transcript entry: the timestamp as a raw string, the relation, links to itself, the
 * contact and the local user, and under _embedded the message transcript. Gson fills every field,
 * and a missing key leaves its field null.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ConversationLogTranscriptDetails {

   @SerializedName("_links")
   private ConversationLogTranscriptDetailsLinks links;
   @SerializedName("_embedded")
   private ConversationLogTranscriptDetailsEmbeddedResource embeddedResource;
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
