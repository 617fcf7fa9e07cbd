/*
 * Gson model of the UCWA application resource: the JSON keys _links and _embedded map onto links
 * and embeddedResource, the rest by field name, and fields stay null when the response omits them.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class LyncApplication{
	@SerializedName("_links")
    private Links links;
    
    
    
    public String getUserAgent() {
		return userAgent;
	}

	public Links getLinks() {
		return links;
	}

	public String getRel() {
		return rel;
	}

	public EmbeddedResource getEmbeddedResource() {
		return embeddedResource;
	}

	public String getCulture() {
		return culture;
	}

	@SerializedName("_embedded")
    private EmbeddedResource embeddedResource;

    private String rel;

    private String userAgent;

    private String culture;

}
