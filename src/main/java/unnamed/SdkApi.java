package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

/**
 * Static methods of the MaaS360 SDK. These methods are direct calls and will either return a
 * value or throw an {@link SdkNotActivatedException}.
 */
public class SdkApi {
  private static final String TAG = SdkApi.class.getSimpleName();

  /**
   * @return The version of the SDK.
   */
  public static int getSdkVersion() {
    AnalyticsCollector.logEvent("getSDKVersion");
    // Fixed version number. Like every method here, the call is logged as an analytics event
    // before the result is returned.
    return 555;
  }

  /**
   * Check if the SDK is activated by MaaS360 app and can be used.
   * 
   * @return true if the SDK is activated.
   */
  public static boolean isSdkActivated() {
    AnalyticsCollector.logEvent("isSDKActivated");
    return MaaS360Sdk.isSdkActivated();
  }

  /**
   * @return the MaaS360Context of the activated SDK.
   * @throws SdkNotActivatedException
   *             when SDK has not been activated
   */
  public static MaaS360Context getContext() throws SdkNotActivatedException {
    AnalyticsCollector.logEvent("getContext");
    // getInstance(false) throws until MaaS has activated the SDK, even if it has been initialized.
    return MaaS360Sdk.getInstance(false).getMaasContext();
  }

  /**
   * @return the device security info of the activated SDK.
   * @throws SdkNotActivatedException
   */
  public static MaaS360DeviceSecurityInfo getDeviceSecurityInfo() throws SdkNotActivatedException {
    AnalyticsCollector.logEvent("getDeviceSecurityInfo");
    return MaaS360Sdk.getInstance(false).getSecurityInfo();
  }

  /**
   * Get the current policy from MaaS360 app.
   * 
   * @return the policy {@link MaaS360Policy} object
   * @throws SdkNotActivatedException
   */
  public static MaaS360Policy getPolicy() throws SdkNotActivatedException {
    AnalyticsCollector.logEvent("getPolicy");
    return MaaS360Sdk.getInstance(false).getPolicy();
  }

  /**
   * Method invoked when needs to check for SSO compliance.
   * 
   */
  public static void checkForSso() {
    AnalyticsCollector.logEvent("checkForSSO");
    try {
      // A not-activated SDK is only logged, so callers get no sign that no check ran.
      MaaS360Sdk.getInstance(false).startSsoCheck();
    } catch (SdkNotActivatedException e) {
      FileLogger.warn(TAG, "Check SSO : ", e.getMessage());
    }
  }

  /**
   * Returns whether the container is locked.
   * 
   * @return true if the container is locked else false
   * @throws SdkNotActivatedException
   */
  public static boolean hasSsoTimerExpired() throws SdkNotActivatedException {
    // Reports the container lock flag set by setContainerLocked, not a separate timer.
    AnalyticsCollector.logEvent("hasSSOTimerExpired");
    return MaaS360Sdk.getInstance(false).isContainerLocked();
  }
}
