/*
 * Holds transcript entries read from the singular JSON key conversationLogTranscript into an
 * array; Gson leaves it null when the key is missing.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the attributes of an embedded resource.
 */
public class ConversationLogTranscriptEmbeddedResource {

   @SerializedName("conversationLogTranscript")
   private ConversationLogTranscriptDetails[] transcriptDetails;

   public ConversationLogTranscriptDetails[] getTranscriptDetails() {
      return transcriptDetails;
   }
}
