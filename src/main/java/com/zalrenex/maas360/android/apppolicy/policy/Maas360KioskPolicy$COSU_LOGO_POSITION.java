/*
 * Logo positions for the work kiosk launcher. Each constant's value equals its own name, and
 * getValue returns it for matching against the policy string. The work policy loader passes
 * TOP_CENTER as the default.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams$ValuedEnum;

public enum Maas360KioskPolicy$COSU_LOGO_POSITION implements PolicyParams$ValuedEnum {
    TOP_RIGHT("TOP_RIGHT"),
    TOP_CENTER("TOP_CENTER"),
    TOP_LEFT("TOP_LEFT"),
    BOTTOM_RIGHT("BOTTOM_RIGHT"),
    BOTTOM_CENTER("BOTTOM_CENTER"),
    BOTTOM_LEFT("BOTTOM_LEFT");

    String value;

    Maas360KioskPolicy$COSU_LOGO_POSITION(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
