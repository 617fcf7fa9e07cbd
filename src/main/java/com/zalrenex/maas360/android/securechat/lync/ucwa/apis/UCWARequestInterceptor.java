/*
 * Adds headers to every outgoing Retrofit request from settings held in this object, so each
 * setter call affects every request intercepted after it.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.apis;

import retrofit.RequestInterceptor;

public class UCWARequestInterceptor implements RequestInterceptor{
  /**
   * Content-Type and Accept default to JSON and are always sent; setting either one replaces its
   * value for later requests.
   */
  private String contentType = "application/json";
  private String accept = "application/json";
  private String authorization;
  private String minResourceVersion;

  public void setMinResourceVersion(final String pMinResourceVersion) {
    minResourceVersion = pMinResourceVersion;
  }
  public void setAccept(final String pAccept){
    accept = pAccept;
  }
  public void setContentType(final String pContentType){
    contentType = pContentType;
  }

  public void setAuthorization(final String pAToken){
    authorization = pAToken;
  }

  @Override
  public void intercept(final RequestFacade pRequestFacade) {
    pRequestFacade.addHeader("Content-Type",contentType);
    pRequestFacade.addHeader("Accept",accept);
    // Authorization and the minimum resource version header are sent only once they are set to a
    // non-null value; setting null stops sending them.
    if(authorization != null){
      pRequestFacade.addHeader("Authorization",authorization);
    }

    if(minResourceVersion != null){
      pRequestFacade.addHeader("X-MS-RequiresMinResourceVersion",minResourceVersion);
    }
  }
}
