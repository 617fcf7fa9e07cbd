/*
 * Maps a communication resource from JSON: its etag, relation name, links, and the lists of
 * supported message formats and modalities. Gson fills every field, and only conversationHistory
 * can be changed afterwards, through its setter.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class Communication {

   private String conversationHistory;
   private String etag;
   @SerializedName("_links")
   private Links links;
   private String rel;
   private String[] supportedMessageFormats;
   private String[] supportedModalities;

   public String[] getSupportedMessageFormats() {
      return supportedMessageFormats;
   }

   public String[] getSupportedModalities() {
      return supportedModalities;
   }

   public String getEtag() {
      return etag;
   }

   public Links getLinks() {
      return links;
   }

   public String getRel() {
      return rel;
   }


   public String getConversationHistory() {
      return conversationHistory;
   }

   /**
    * Overwrites the value read from JSON; nothing else in this class reacts to the change.
    */
   public void setConversationHistory(String conversationHistory) {
      this.conversationHistory = conversationHistory;
   }
}
