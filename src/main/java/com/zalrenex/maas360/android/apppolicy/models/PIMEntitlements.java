/*
 * Extends BaseEntitlements with one boolean, secureChatEnabled, keyed maas360securechat; no
 * initializer sets it, so it starts false.
 */
package com.zalrenex.maas360.android.apppolicy.models;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;

public class PIMEntitlements extends BaseEntitlements
{
  @SerializedName("maas360securechat")
  private boolean secureChatEnabled;

  public boolean isSecureChatEnabled() {
    return secureChatEnabled;
  }

  public void setSecureChatEnabled(boolean secureChatEnabled) {
    this.secureChatEnabled = secureChatEnabled;
  }

}
