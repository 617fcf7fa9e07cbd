package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * Contains a list of hyperlinks with the following relations: "self" and "conversationLog".
 */
public class ConversationLogsLinks {


   private Href self;
   /**
    * The annotation key is singular for an array field. Keep it that way when renaming the field.
    */
   @SerializedName("conversationLog")
   private Href[] conversationLogs;

   public Href getSelf() {
      return self;
   }

   public Href[] getConversationLogs() {
      return conversationLogs;
   }
}
