package com.zalrenex.maas360.android.securechat.lync.ucwa.apis;

import java.net.URI;

import retrofit.client.Header;
import retrofit.client.Request;

import unnamed.BaseEntityRequest;
import unnamed.BaseHeader;

/**
 * Request type for calls that carry a body. The HTTP method is taken from the Retrofit request,
 * not fixed by the class.
 */
class CustomRetrofitHttpClient$GenericEntityHttpRequest extends BaseEntityRequest {
    private final String method;

    CustomRetrofitHttpClient$GenericEntityHttpRequest(Request request) {
        method = request.getMethod();
        setUri(URI.create(request.getUrl()));
        for (Header header : request.getHeaders()) {
      addHeader(new BaseHeader(header.getName(), header.getValue()));
        }

        // The body is wrapped as an entity so it can be written straight to the connection.
        setEntity(new CustomRetrofitHttpClient$TypedOutputEntity(request.getBody()));
    }

    @Override public String getMethod() {
        return method;
    }
}
