/*
 * Maps a contact list response: links from _links, the contact array wrapped under _embedded, and
 * the relation name. The fields are package-private but are read through getters.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ContactList {

   @SerializedName("_links")
   Links links;
   @SerializedName("_embedded")
   ContactEmbeddedResource embeddedResource;
   String rel;

   public Links getLinks() {
      return links;
   }

   public ContactEmbeddedResource getEmbeddedResource() {
      return embeddedResource;
   }

   public String getRel() {
      return rel;
   }
}
