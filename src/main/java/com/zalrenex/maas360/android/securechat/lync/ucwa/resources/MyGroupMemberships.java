package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * The type My group memberships.
 */
public class MyGroupMemberships {
    /**
     * Gets links.
     *
     * @return the links
     */
    public Links getLinks() {
        // Uses the general Links type, so only the links present in this response are non-null.
        return links;
    }

    /**
     * Gets rel.
     *
     * @return the rel
     */
    public String getRel() {
        return rel;
    }

    /**
     * The Links.
     */
    @SerializedName("_links")
    Links links;


    /**
     * The Rel.
     */
    String rel;
}
