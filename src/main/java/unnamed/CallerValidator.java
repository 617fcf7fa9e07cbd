/*
 * Decides whether the current Binder caller may use this app. Calls from the app's own uid always
 * pass. Any other caller passes only when its package name equals the package the SDK reports, and
 * an SDK that is not activated counts as a refusal.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public class CallerValidator {
  private static final String logTag = CallerValidator.class.getSimpleName();

  public static boolean isCallerAuthorized(Context context) {
    boolean result = true;
    int callingUid = Binder.getCallingUid();
    int selfUid = context.getApplicationInfo().uid;

    if ( selfUid != callingUid) {
      String callingPackage = MaaS360AppUtils.getCallingPackageName(context);
      try {
        String maasPackage = MaaS360Sdk.getInstance(false).findMaasPackageName();
        result = maasPackage.equals(callingPackage);
      } catch (SdkNotActivatedException e) {
        FileLogger.error(logTag, e, "Caller validation check failed");
        result = false;
      }
    }
    return result;
  }

}
