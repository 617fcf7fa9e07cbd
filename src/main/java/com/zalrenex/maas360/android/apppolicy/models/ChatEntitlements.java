/*
 * Adds two boolean flags to BaseEntitlements, bound by SerializedName to maas360securechat and
 * pim, the same keys ChatPersona and BasePersona bind to their secure chat and secure email flags.
 */
package com.zalrenex.maas360.android.apppolicy.models;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;

public class ChatEntitlements extends BaseEntitlements {

    @SerializedName("maas360securechat")
    private boolean secureChatEnabled;

    @SerializedName("pim")
    private boolean secureMailEnabled;

    public boolean isSecureChatEnabled() {
        return secureChatEnabled;
    }

    public void setSecureChatEnabled(boolean secureChatEnabled) {
        this.secureChatEnabled = secureChatEnabled;
    }

    public boolean isSecureMailEnabled() {
        return secureMailEnabled;
    }

    public void setSecureMailEnabled(boolean secureMailEnabled) {
        this.secureMailEnabled = secureMailEnabled;
    }

}
