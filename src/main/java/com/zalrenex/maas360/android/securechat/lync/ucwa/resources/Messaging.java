/*
 * Gson model of a messaging resource with its state, negotiated message formats, rel and _links;
 * links has package access, so same-package code can set it directly.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class Messaging {
    private String state;

    public String getState() {
        return state;
    }

    public String[] getNegotiatedMessageFormats() {
        return negotiatedMessageFormats;
    }

    private String rel;
    private String[] negotiatedMessageFormats;


    public String getRel() {
        return rel;
    }

    public Links getLinks() {
        return links;
    }

    @SerializedName("_links")
    Links links;


}
