/*
 * Gson model of a resource carrying name, uri, rel, an email address array and a _links block
 * typed as the shared Links class.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class Me {

    public String getName() {
        return name;
    }

    private String name;

    /**
     * The JSON key _links is renamed onto this field, while the other fields map by their own
     * names.
     */
    @SerializedName("_links")
    private Links links;

    public Links getLinks() {
        return links;
    }

    public String getRel() {
        return rel;
    }

    public String getUri() {
        return uri;
    }

    public String[] getEmailAddresses() {
        return emailAddresses;
    }

    private String rel;
    private String uri;


    private String[] emailAddresses;
}
