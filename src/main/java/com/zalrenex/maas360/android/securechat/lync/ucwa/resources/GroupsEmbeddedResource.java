/*
 * Holds the groups embedded in a listing: arrays of distribution groups and ordinary groups, plus
 * a single pinned group and a single default group. Each field maps to the JSON key of the same
 * name and is null when that key is absent.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Contains the attributes of an embedded resource.
 */
public class GroupsEmbeddedResource {

   private DistributionGroup[] distributionGroup;
   private Group[] group;
   private PinnedGroup pinnedGroup;
   private DefaultGroup defaultGroup;

   public DistributionGroup[] getDistributionGroup() {
      return distributionGroup;
   }

   public Group[] getGroup() {
      return group;
   }

   public PinnedGroup getPinnedGroup() {
      return pinnedGroup;
   }

   public DefaultGroup getDefaultGroup() {
      return defaultGroup;
   }
}
