package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import unnamed.bho;

public class ConversationLogs {

   /**
    * Holds only links and rel, so individual log entries are reached through the links.
    */
   @bho(a =  "_links")
   private ConversationLogsLinks links;
   private String rel;

   public ConversationLogsLinks getLinks() {
      return links;
   }

   public String getRel() {
      return rel;
   }
}
