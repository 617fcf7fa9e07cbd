/*
 * Holds a contact's presence as read from JSON: availability, device type and last-active time,
 * all kept as raw strings. Its _links object maps into SearchLinks rather than Links.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ContactPresence {

    private String availability;
    private String deviceType;
    private String lastActive;
    @SerializedName("_links")
    private SearchLinks links;
    private String rel;

    public String getAvailability() {
        return availability;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getLastActive() {
        return lastActive;
    }

    public SearchLinks getLinks() {
        return links;
    }

    public String getRel() {
        return rel;
    }
}
