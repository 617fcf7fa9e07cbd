package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import unnamed.bho;

public class AutoDiscover {

   /**
    * This is the only field, and getLinks returns null when no links were filled in.
    */
   @bho(a ="_links")
   private Links links;

   public Links getLinks() {
      return links;
   }
}
