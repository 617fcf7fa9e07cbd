/*
 * Reads a user resource response, keeping only the links under the _links key.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class GetUserResource {
   @SerializedName("_links")
   private Links links;

   public Links getLinks() {
      return links;
   }
}
