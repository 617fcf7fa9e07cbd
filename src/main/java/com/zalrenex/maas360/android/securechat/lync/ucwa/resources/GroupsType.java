package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the attributes, such as the name of the group.
 */
public class GroupsType {
   /**
    * A list of links to operations on this resource.
    */
   @SerializedName("_links")
   private Links links;
   /**
    * Base class of Group, DefaultGroup and DistributionGroup, so a field added here appears in all
    * three.
    */
   private String rel;
   private String name;
   private String id;

   public Links getLinks() {
      return links;
   }

   public String getRel() {
      return rel;
   }

   public String getName() {
      return name;
   }

   public String getId() {
      return id;
   }
}
