/*
 * Wraps a Retrofit TypedOutput as an Apache HttpEntity, taking its content type from the
 * TypedOutput's MIME type and its length and bytes from the same object.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.apis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

import org.apache.http.entity.AbstractHttpEntity;

class CustomRetrofitHttpClient$TypedOutputEntity extends AbstractHttpEntity {
    final TypedOutput body;

    CustomRetrofitHttpClient$TypedOutputEntity(TypedOutput in){
            this.body = in;
            setContentType(in.mimeType());
        }

    @Override
        public boolean isRepeatable() {
            return true;
        }

    @Override
        public long getContentLength() {
            // Passes TypedOutput's length straight through, so a negative value reports the length
            // to HttpClient as unknown.
            return body.length();
        }

    @Override
        public InputStream getContent() throws IOException {
            // Each call writes the whole body into memory and returns a fresh stream that starts
            // at its first byte.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            body.writeTo(os);
            return new ByteArrayInputStream(os.toByteArray());
        }

    @Override
        public void writeTo(OutputStream out) throws IOException {
            body.writeTo(out);
        }

    @Override
        public boolean isStreaming() {
            return false;
        }
    }
