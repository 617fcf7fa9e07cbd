/*
 * Choices for when a device enters kiosk mode, each paired with the readable policy string that
 * getValue returns for matching against the policy value.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams$ValuedEnum;

public enum Maas360KioskPolicy$COSU_SET_DEVICE_TO_KIOSK implements PolicyParams$ValuedEnum{
    INSTALL_IMMEDIATELY("Immediately"),
    ONLY_ANY_WHITELISTED_APP_IS_INSTALLED("Once whitelisted app is installed");

    String value;

    Maas360KioskPolicy$COSU_SET_DEVICE_TO_KIOSK(String value){
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
