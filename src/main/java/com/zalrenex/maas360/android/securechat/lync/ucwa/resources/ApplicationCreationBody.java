/*
 * Holds the three values sent as the JSON body when creating an application, which Gson writes
 * under the capitalized keys Culture, EndpointId and UserAgent.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

public class ApplicationCreationBody {

   @SerializedName("Culture")
   private String culture;
   @SerializedName("EndpointId")
   private String endpointId;
   @SerializedName("UserAgent")
   private String userAgent;

   /**
    * Stores each argument as given; with Gson's default settings a null value is left out of the
    * output.
    */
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
