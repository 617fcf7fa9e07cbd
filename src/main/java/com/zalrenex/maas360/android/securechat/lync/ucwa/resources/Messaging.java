package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import unnamed.JsonKey;

/**
 * links is package-private here. negotiatedMessageFormats is null when the response lists no
 * formats.
 */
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

    @JsonKey(value = "_links")
    Links links;


}
