package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Contains the attributes of a distribution group.
 */
public class DistributionGroup extends GroupsType {
   /**
    * The only field a distribution group adds to GroupsType.
    */
   private String uri;

   public String getUri() {
      return uri;
   }
}
