/*
 * Holds the recipients of a log entry, read from the singular JSON key conversationLogRecipient
 * into a plural-named array field.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the attributes of an embedded resource.
 */
public class ConversationLogDetailsEmbeddedResource {

   @SerializedName("conversationLogRecipient")
   private ConversationLogRecipient[] conversationLogRecipients;

   public ConversationLogRecipient[] getConversationLogRecipients() {
      return conversationLogRecipients;
   }
}
