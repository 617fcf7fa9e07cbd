/*
 * Maps one conversation log entry. Time, status, direction and the other text attributes stay
 * unparsed strings, and totalRecipientsCount is the only numeric field. Its own link class exposes
 * follow-up links such as transcripts and mark-as-read, and the _embedded object lists the
 * recipients.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ConversationLogDetails {
   private String subject;
   private String type;
   /**
    * Kept exactly as sent; no date parsing happens here.
    */
   private String creationTime;
   private String importance;
   private String previewMessage;
   private String direction;
   private String status;
   private String threadId;
   /**
    * Gson leaves this at 0 when the key is missing, so a value of 0 cannot tell an absent count
    * from a real zero.
    */
   private int totalRecipientsCount;
   private String[] modalities;
   @SerializedName("_links")
   private ConversationLogDetailsLinks links;
   private String rel;
   @SerializedName("_embedded")
   private ConversationLogDetailsEmbeddedResource embeddedResource;

   public String getCreationTime() {
      return creationTime;
   }

   public String getThreadId() {
      return threadId;
   }

   public String getSubject() {
      return subject;
   }

   public String getPreviewMessage() {
      return previewMessage;
   }

   public String getStatus() {
      return status;
   }

   public String getImportance() {
      return importance;
   }

   public String getDirection() {
      return direction;
   }

   public String[] getModalities() {
      return modalities;
   }

   public String getType() {
      return type;
   }

   public int getTotalRecipientsCount() {
      return totalRecipientsCount;
   }

   public ConversationLogDetailsLinks getLinks() {
      return links;
   }

   public ConversationLogDetailsEmbeddedResource getEmbeddedResource() {
      return embeddedResource;
   }

   public String getRel() {
      return rel;
   }
}
