/*
 * Maps one recipient of a logged conversation: SIP URI, display name, relation, and links from
 * _links, all as Gson reads them, with no checks or defaults.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ConversationLogRecipient {
   private String sipUri;
   private String displayName;
   @SerializedName("_links")
   private Links links;
   private String rel;

   public String getSipUri() {
      return sipUri;
   }

   public String getDisplayName() {
      return displayName;
   }

   public Links getLinks() {
      return links;
   }

   public String getRel() {
      return rel;
   }
}
