package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import unnamed.bho;

/**
 * Immutable request body. The constructor fixes all three values and never checks them, so a null
 * is passed through unchanged.
 */
public class ApplicationCreationBody {

   @bho(a ="Culture")
   private String culture;
   @bho(a ="EndpointId")
   private String endpointId;
   @bho(a ="UserAgent")
   private String userAgent;

   public ApplicationCreationBody(String culture,String endpointId,String userAgent){
      this.culture = culture;
      this.endpointId = endpointId;
      this.userAgent = userAgent;
   }

   public String getCulture() {
      return culture;
   }

   public String getEndpointId() {
      return endpointId;
   }

   public String getUserAgent() {
      return userAgent;
   }
}
