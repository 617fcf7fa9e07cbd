/*
 * Maps the conversation log collection; its _links object carries the self link and an array of
 * links to individual logs.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ConversationLogs {

   @SerializedName("_links")
   private ConversationLogsLinks links;
   private String rel;

   public ConversationLogsLinks getLinks() {
      return links;
   }

   public String getRel() {
      return rel;
   }
}
