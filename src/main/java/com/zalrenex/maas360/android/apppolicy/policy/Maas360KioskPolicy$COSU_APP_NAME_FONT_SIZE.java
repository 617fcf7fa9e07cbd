/*
 * Font sizes for app names in the work kiosk launcher, paired with their policy strings through
 * getValue; note that EXTRA_LARGE maps to X_LARGE, and the loader's default is STANDARD.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams$ValuedEnum;

public enum Maas360KioskPolicy$COSU_APP_NAME_FONT_SIZE implements PolicyParams$ValuedEnum {
    STANDARD("STANDARD"),
    LARGE("LARGE"),
    EXTRA_LARGE("X_LARGE");

    String value;

    Maas360KioskPolicy$COSU_APP_NAME_FONT_SIZE(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
