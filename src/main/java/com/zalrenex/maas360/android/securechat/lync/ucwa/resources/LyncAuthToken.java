/*
 * Maps the snake_case reply fields onto camelCase fields through SerializedName; there are no
 * setters, so Gson fills every value.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of the token service to a password grant.
 */
public class LyncAuthToken {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    /**
     * Lifetime in seconds, as OAuth token responses give it; 0 when the reply has no such field.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
