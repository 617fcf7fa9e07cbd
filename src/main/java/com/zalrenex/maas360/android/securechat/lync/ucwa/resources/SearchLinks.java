/*
 * Gson model of a search result's links, holding only self.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

public class SearchLinks {

    public Href getSelf() {
        return self;
    }


    private Href self;
}
