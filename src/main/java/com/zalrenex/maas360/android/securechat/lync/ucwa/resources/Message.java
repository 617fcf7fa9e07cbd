/*
 * Maps a UCWA message resource from JSON via Gson and offers a static decoder for its data-URI
 * style content. getMessageContent splits the text at the comma, checks the media type and
 * charset, then URL-decodes or Base64-decodes the payload, returning an empty string for anything
 * it can't parse.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URLDecoder;

import unnamed.FileLogger;
import com.google.gson.annotations.SerializedName;

public class Message {
    private static final String LOG_TAG = Message.class.getSimpleName();
    private String direction;
    /**
     * These are compared against lower-cased header parts here, and MessagingInvitationBody uses
     * them to build outgoing payloads in the same format.
     */
    public static final String DATA_TYPE_TEXT_PLAIN = "data:text/plain";
    public static final String CHAR_SET_UTF8 = "charset=utf-8";
    public static final String CHAR_SET_BASE64 = "base64";

    /**
     * Gets the message.
     *
     * @param data the encoded message data.
     * @return the message.
     */
    public static String getMessageContent(String data) {
        String message = "";
        if (!TextUtils.isEmpty(data)) {
            // data format would be data: [data_type][;charset=utf-8], [(base64),] data.
            String[] content = data.split(",");
            // Exactly two parts are required, so a payload containing a comma, or an empty payload
            // (split drops trailing empty strings), gives an empty result;
            // data:text/plain;charset=utf-8,Hello%20there splits into header and payload.
            if (content != null && content.length == 2) {
                // The left part will contain data_type and charset.
                String dataType = content[0];
                String[] dataTypeArray = dataType.split(";");
                if (dataTypeArray != null && dataTypeArray.length == 2) {
                    if (DATA_TYPE_TEXT_PLAIN.equals(dataTypeArray[0].toLowerCase())) {
                        try {
                            // A utf-8 payload is URL-encoded, so Hello%20there becomes Hello
                            // there; any other charset leaves the message empty.
                            if (CHAR_SET_UTF8.equals(dataTypeArray[1].toLowerCase())) {
                                // If data is URL encoded.
                                message = URLDecoder.decode(content[1], "UTF-8");
                            } else if (CHAR_SET_BASE64.equals(dataTypeArray[1].toLowerCase())) {
                                message = new String(Base64.decode(content[1], Base64.DEFAULT));
                            }
                        } catch (Exception e) {
                            // Decoding failures are logged and the empty default is returned.
                            FileLogger.error(LOG_TAG, e, "Exception while decoding message content");
                        }
                    }
                }
            }
        }
        return message;
    }

    public String getDirection() {
        return direction;
    }


    public String getTimeStamp() {
        return timeStamp;
    }

    private String timeStamp;

    private String rel;

    @SerializedName("_links")
    private Links links;

    public String getRel() {
        return rel;
    }

    public Links getLinks() {
        return links;
    }
}
