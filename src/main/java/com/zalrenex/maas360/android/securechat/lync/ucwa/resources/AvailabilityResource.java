/*
 * Carries one availability string, set in the constructor and written by Gson under the key
 * availability.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class AvailabilityResource {
   private String availability;

   public AvailabilityResource(String availability) {
      this.availability = availability;
   }

   public String getAvailability() {
      return availability;
   }
}
