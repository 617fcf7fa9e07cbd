/*
 * Gson fills these fields from a contact resource in JSON, and any absent key leaves its field
 * null. Links come from the _links key into ContactLinks, and emailAddresses keeps the order of
 * the JSON array.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the attributes of a contact.
 */
public class Contact {
   private String etag;
   private String rel;
   /**
    * A list of links to operations on this resource.
    */
   @SerializedName("_links")
   private ContactLinks links;
   private String uri;
   private String name;
   private String sourceNetwork;
   private String type;
   /**
    * The getter returns this array itself, so callers share the same instance.
    */
   private String[] emailAddresses;


   public String getName() {
      return name;
   }

   public String getSourceNetwork() {
      return sourceNetwork;
   }

   public String[] getEmailAddresses() {
      return emailAddresses;
   }

   public String getType() {
      return type;
   }

   public ContactLinks getLinks() {
      return links;
   }

   public String getRel() {
      return rel;
   }

   public String getEtag() {
      return etag;
   }

   public String getUri() {
      return uri;
   }
}
