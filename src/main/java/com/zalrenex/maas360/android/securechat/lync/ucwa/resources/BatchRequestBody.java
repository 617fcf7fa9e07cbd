/*
 * Wraps a prebuilt string as a Retrofit request body by passing it unchanged to TypedString.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import retrofit.mime.TypedString;

public class BatchRequestBody extends TypedString {
    public BatchRequestBody(String string) {
        super(string);
    }
}
