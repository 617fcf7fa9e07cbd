package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import unnamed.bho;

public class GetUserResource {
   /**
    * The only content is links, and getLinks returns null when none were filled in.
    */
   @bho(a = "_links")
   private Links links;

   public Links getLinks() {
      return links;
   }
}
