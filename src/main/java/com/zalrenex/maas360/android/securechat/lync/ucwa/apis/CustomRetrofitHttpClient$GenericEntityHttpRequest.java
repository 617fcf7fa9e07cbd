/*
 * Adapts a Retrofit request that has a body into an Apache HttpClient request, copying the method,
 * the URL and every header, and wrapping the body so HttpClient can write it out.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.apis;

import java.net.URI;

import retrofit.client.Header;
import retrofit.client.Request;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.message.BasicHeader;

class CustomRetrofitHttpClient$GenericEntityHttpRequest extends HttpEntityEnclosingRequestBase {
    private final String method;

    CustomRetrofitHttpClient$GenericEntityHttpRequest(Request request) {
        method = request.getMethod();
        setURI(URI.create(request.getUrl()));
        for (Header header : request.getHeaders()) {
      addHeader(new BasicHeader(header.getName(), header.getValue()));
        }

        // The body is never null here, since toHttpRequest picks this class only when one exists.
        setEntity(new CustomRetrofitHttpClient$TypedOutputEntity(request.getBody()));
    }

    @Override public String getMethod() {
        return method;
    }
}
