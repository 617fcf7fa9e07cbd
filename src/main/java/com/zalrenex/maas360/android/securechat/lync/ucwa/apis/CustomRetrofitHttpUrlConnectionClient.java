/*
 * Hands Retrofit its own connection factory, so every request goes through the shared LyncUtils
 * TLS setup rather than a plain URL open.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.apis;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

import unnamed.LyncUtils;

/**
 * Retrofit client over HttpURLConnection. Each connection is opened by LyncUtils.openTlsConnection,
 * so HTTPS requests use the app's trust manager and its timeouts.
 */
public class CustomRetrofitHttpUrlConnectionClient extends UrlConnectionClient {

    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        // Only opening is replaced; UrlConnectionClient still applies the method, headers and body
        // to the returned connection.
        return LyncUtils.openTlsConnection(request.getUrl());
    }
}
