/*
 * Maps a group listing: links, relation and, under _embedded, the groups themselves. The getter
 * for the embedded part is named getGroupsEmbedded rather than after its field.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the attributes for one or more groups.
 */
public class Groups {

   @SerializedName("_links")
   Links links;
   @SerializedName("_embedded")
   GroupsEmbeddedResource embeddedResource;
   String rel;

   public Links getLinks() {
      return links;
   }

   public GroupsEmbeddedResource getGroupsEmbedded() {
      return embeddedResource;
   }

   public String getRel() {
      return rel;
   }
}
