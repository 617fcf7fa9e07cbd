/*
 * Adapts a bodiless Retrofit request into an Apache HttpClient request, carrying over the method
 * name as given, the URL and each header.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.apis;

import java.net.URI;

import retrofit.client.Header;
import retrofit.client.Request;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

class CustomRetrofitHttpClient$GenericHttpRequest extends HttpRequestBase {
    private final String method;

    public CustomRetrofitHttpClient$GenericHttpRequest(Request request) {
          method = request.getMethod();
          setURI(URI.create(request.getUrl()));

            // Tracks whether the caller already set Content-Length, compared case-insensitively,
            // so the zero default below is never added as a second copy.
            boolean hasContentLength = false;
            for (Header header : request.getHeaders()) {
              addHeader(new BasicHeader(header.getName(), header.getValue()));
              if ("Content-Length".equalsIgnoreCase(header.getName())) {
                hasContentLength = true;
        }
            }

            // POST and PUT without a body still send an explicit zero Content-Length
            if(hasContentLength == false
                    && ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method))){
                addHeader(new BasicHeader("Content-Length", String.valueOf(0)));
            }
        }
    /**
     * HttpRequestBase has no fixed verb, so the stored name, such as DELETE or GET, is what goes
     * on the request line.
     */
    @Override
    public String getMethod() {
            return method;
        }
    }
