/*
 * Icon sizes for the work kiosk launcher, each paired through getValue with the policy string it
 * matches; the work policy loader passes SMALL as the default.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams$ValuedEnum;

public enum Maas360KioskPolicy$COSU_APP_ICON_SIZE implements PolicyParams$ValuedEnum {
    EXTRA_SMALL("PX_48_48"),
    SMALL("PX_72_72"),
    MEDIUM("PX_96_96"),
    LARGE("PX_144_144"),
    EXTRA_LARGE("PX_192_192");

    String value;

    Maas360KioskPolicy$COSU_APP_ICON_SIZE(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
