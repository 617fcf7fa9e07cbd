/*
 * Reacts to activity lifecycle callbacks for the SDK through one shared instance. On resume, pause
 * and new intent it first launches MaskingActivity over the current activity when the SSO timer
 * has expired and SSO is enabled, then asks the SDK to check the SSO session when SSO is enabled.
 * enforceRootRestriction clears app data on a rooted device only when SSO-first mode and the
 * rooted-device policy are both on. A missing SDK activation is logged and never thrown to the
 * caller.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import java.util.List;

/**
 * Activity lifecycle events are handled in this class. <br/>
 *
 * Enforces root restriction, displays the masking activity when the SSO timer
 * has expired and checks the SSO session.
 */
public class ActivityMaskingHandler extends BaseActivityCallbacks {

	/**
	 * Eagerly created singleton returned by getInstance; the class has no instance fields, so
	 * every caller shares the same stateless handler.
	 */
	private static final ActivityMaskingHandler INSTANCE = new ActivityMaskingHandler();
	private static final String TAG = ActivityMaskingHandler.class.getSimpleName();

    public static ActivityMaskingHandler getInstance() {
        return INSTANCE;
    }

	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
		startMaskingActivity(activity);
		checkSsoSession();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		startMaskingActivity(activity);
		checkSsoSession();

	}

	private void checkSsoSession() {
		try {
            // Any SdkNotActivatedException from these SDK calls is caught below, logged, and the
            // SSO check is skipped.
            if (MaaS360Sdk.getInstance(false).getSettings().isSsoEnabled()) {
                MaaS360Sdk.getInstance(false).checkSso(false, true);
            }
        } catch (SdkNotActivatedException sne) {
            FileLogger.error(TAG, "SSO check : ", sne.getMessage());
        }
    }

    @Override
    protected void enforceRootRestriction(Context context) {
        try {
            final boolean ssoFirst = MaaS360Sdk.getInstance(false).getSettings().isSsoFirst();
            // Both policy and security info must be present; otherwise the restriction is skipped
            // with only an error log.
            if ((SdkApi.getPolicy() == null) || (SdkApi.getDeviceSecurityInfo() == null)) {
                FileLogger.error(TAG, "Policy/Security info is null.");
            } else {
                if (ssoFirst && SdkApi.getPolicy().shouldRestrictRootedDevice() && SdkApi.getDeviceSecurityInfo().isDeviceRooted()) {
                    FileLogger.debug(TAG, "Device rooted and restriction is on. Applying rooted device restriction.");
                    IntentRouter.clearAppData(context);
                }
            }
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "SDK not activated");

        }
    }

	private static void startMaskingActivity(Activity activity) {
		try {
            // The timer is tested before the SDK instance is fetched, so an unexpired timer never
            // reaches getInstance.
            if (SdkApi.hasSsoTimerExpired() && MaaS360Sdk.getInstance(false).getSettings().isSsoEnabled()) {
                FileLogger.info(TAG, "Starting masking activity");
                Intent intent = new Intent(activity, MaskingActivity.class);
                activity.startActivity(intent);
            }
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "SDK not activated");
        } catch (ActivityNotFoundException e) {
            FileLogger.warn(TAG, "Masking activity not found");
        }
	}

	@Override
	public void onNewIntent(Intent intent, Activity activity) {
		super.onNewIntent(intent, activity);
		startMaskingActivity(activity);
		checkSsoSession();
	}

	@Override
	public void onMenuCreated(Menu menu, Activity activity, List<String> paths) {
		super.onMenuCreated(menu, activity, paths);

	}

}
