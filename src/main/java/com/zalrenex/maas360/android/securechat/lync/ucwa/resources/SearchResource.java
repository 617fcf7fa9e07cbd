/*
 * Gson model of a search result page: hasMoreAvailable, rel, _links mapped to SearchLinks, and
 * _embedded mapped to ContactEmbeddedResource.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class SearchResource {
    public boolean isHasMoreAvailable() {
        return hasMoreAvailable;
    }

    public SearchLinks getLinks() {
        return links;
    }

    public String getRel() {
        return rel;
    }

    public ContactEmbeddedResource getEmbeddedResource() {
        return embeddedResource;
    }

    /**
     * Setters exist for the flag, links and rel, so code can adjust or build a result after
     * parsing; the embedded resource has no setter.
     */
    public void setHasMoreAvailable(boolean hasMoreAvailable) {
        this.hasMoreAvailable = hasMoreAvailable;
    }

    public void setLinks(SearchLinks links) {
        this.links = links;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }


    private boolean hasMoreAvailable;
    @SerializedName("_links")
    private SearchLinks links;

    private String rel;

    @SerializedName("_embedded")
    private ContactEmbeddedResource embeddedResource;
}
