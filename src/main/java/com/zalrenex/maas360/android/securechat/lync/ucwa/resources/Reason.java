/*
 * Read-only error detail filled from JSON; code and subcode are kept as strings, and any absent
 * field stays null.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.resources;

/**
 * Why an event or a request failed, JSON {"code", "subcode", "message"}.
 */
public class Reason {

    private String code;
    private String subcode;
    private String message;

    public String getCode() {
        return code;
    }

    public String getSubcode() {
        return subcode;
    }

    public String getMessage() {
        return message;
    }
}
