/*
 * Gson reads only the _links object into links; every other member of the people resource is
 * dropped.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * The people resource embedded in the application; only its links are read.
 */
public class People {

    @SerializedName("_links")
    private Links links;

    public Links getLinks() {
        return links;
    }
}
