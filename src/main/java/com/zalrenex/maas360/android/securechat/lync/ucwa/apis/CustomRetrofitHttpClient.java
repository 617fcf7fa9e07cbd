/*
 * Serves as Retrofit's HTTP client by translating each Retrofit request into an Apache request,
 * running it on one shared DefaultHttpClient and turning the Apache response back into a Retrofit
 * response. execute drives three steps in order: toHttpRequest picks a request class by whether a
 * body exists, send performs the network call, and toResponse reads the status, headers and body.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.apis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CustomRetrofitHttpClient implements Client {
  private HttpClient delegate = new DefaultHttpClient();

    @Override public Response execute(Request request) throws IOException {
        final HttpUriRequest RestRequest = toHttpRequest(request);
        HttpResponse RestResponse = send(delegate, RestRequest);
        return toResponse(request.getUrl(), RestResponse);
    }

    /**
     * Kept as a separate step, so a subclass can change how the request is sent without touching
     * the two conversions.
     */
    protected HttpResponse send(final HttpClient client, final HttpUriRequest request) throws IOException {
      return client.execute(request);
    }

    HttpUriRequest toHttpRequest(Request request) {
        return request.getBody() != null ? new CustomRetrofitHttpClient$GenericEntityHttpRequest(request)
                : new CustomRetrofitHttpClient$GenericHttpRequest(request);
    }
    Response toResponse(String url, HttpResponse RestResponse) throws IOException {
        StatusLine statusLine = RestResponse.getStatusLine();
        int status = statusLine.getStatusCode();
        String reason = statusLine.getReasonPhrase();

        List<Header> headers = new ArrayList<Header>();
        // Falls back to octet-stream when no Content-Type header arrives; if several arrive, the
        // last one seen wins.
        String mimeType = "application/octet-stream";
        for (org.apache.http.Header header : RestResponse.getAllHeaders()) {
            String name = header.getName();
            String value = header.getValue();

            if ("Content-Type".equalsIgnoreCase(name)) {
                mimeType = value;
            }

            headers.add(new Header(name, value));
        }

        TypedByteArray body = null;
        final HttpEntity entity = RestResponse.getEntity();
        if (entity != null) {
          // Reads the whole entity into memory; a response with no entity yields a Response whose
          // body is null.
          byte[] bodyBytes = EntityUtils.toByteArray(entity);
          body = new TypedByteArray(mimeType, bodyBytes);
        }

        return new Response(url, status, reason, headers, body);
    }
}
