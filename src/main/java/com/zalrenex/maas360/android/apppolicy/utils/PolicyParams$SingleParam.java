/*
 * One named single-value parameter, whose getters read paramValue as an int or boolean with
 * fallbacks.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

public class PolicyParams$SingleParam {

    final PolicyParams owner;

    public String paramName;

    public String paramValue;

    public Long relevanceId;

    public String displayText;

    public PolicyParams$SingleParam(PolicyParams params) {
        this.owner = params;
    }

    /**
     * Returns -1 for a null value and for text that is not a plain decimal integer, so "12" gives
     * 12 but " 12" gives -1.
     */
    public int getIntValue() {
        try {
            return this.paramValue != null ? Integer.parseInt(this.paramValue) : -1;
        }
        catch (Exception e) {
        }
        return -1;
    }

    /**
     * Only a null value keeps defaultValue; any other text except "true" gives false.
     */
    public boolean getBoolValue(boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (this.paramValue != null) {
                value = Boolean.parseBoolean(this.paramValue);
            }
        }
        catch (Exception e) {
        }
        return value;
    }
}
