/*
 * Declares the callbacks through which the SDK reports events to the app. In the SDK class, wipe
 * calls onWipe only when selective wipe is auto-enforced. Activation failures reach
 * onActivationError either at once or after five scheduled retries have run out.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;

/**
 * A listener interface that will notify the app of SDK events.
 */
public interface SdkListener {

  public void onConfigChanged(ConnectionState connState);

  /**
   * Called when the SDK wipes the app data.
   */
  public void onWipe(LockReason reason);

  public void onStatusUpdate(MaasRemovalReason reason);

  /**
   * @param errorCode
   */
  public void onErrorCodeChanged(int errorCode);

  /**
   * Called when the SDK could not be activated.
   */
  public void onActivationError(MaasAuthStatus status, final String message);

  public abstract void onAppConfigUpdate(MaaS360AppConfig appConfig);

  public abstract void onContextUpdate(MaaS360Context context);

  public abstract void onDeviceIdentityUpdate(MaaS360DeviceIdentityAttributes deviceIdentity);

  public abstract void onSecurityInfoUpdate(MaaS360DeviceSecurityInfo securityInfo);

  public abstract void onPolicyChanged(MaaS360Policy policy);

  /**
   * Apart from this callback, MaaS360Sdk.setSelectiveWipeStatus disconnects an enabled enterprise
   * gateway when the status is enforced.
   */
  public abstract void onSelectiveWipeStatus(MaaS360SelectiveWipeStatus selectiveWipeStatus);

  public abstract void onUserInfoUpdate(MaaS360UserInfo userInfo);

  /**
   * MaaS360Sdk.setContainerLocked marks PolicyManager locked only when settings allow locking, and
   * broadcasts SSO_CHECK_COMPLETE on unlock.
   */
  public abstract void onContainerLockChanged(boolean b);

  void onSdkReset();
}
