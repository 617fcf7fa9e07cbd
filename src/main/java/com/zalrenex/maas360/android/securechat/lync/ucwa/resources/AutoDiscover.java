/*
 * Reads an auto-discovery response, keeping only the links object under the JSON key _links.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class AutoDiscover {

   @SerializedName("_links")
   private Links links;

   public Links getLinks() {
      return links;
   }
}
