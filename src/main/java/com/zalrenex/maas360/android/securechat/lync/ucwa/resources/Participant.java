/*
 * Gson model of a participant: name, uri, anonymous, sourceNetwork, rel and _links. The
 * two-argument constructor lets code build one locally with only name and uri, leaving the other
 * fields null.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class Participant {
    private String anonymous;

    public Participant(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getSourceNetwork() {
        return sourceNetwork;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getRel() {
        return rel;
    }

    public Links getLinks() {
        return links;
    }

    private String sourceNetwork;
    private String name;
    private String uri;
    private String rel;

    @SerializedName("_links")
    private Links links;
}
