/*
 * Full-screen cover that posts an SsoCheckTask each time it resumes and listens on the local
 * broadcast bus for SSO_CHECK_COMPLETE. When that broadcast arrives, finishSsoCheck closes the
 * activity only if the SSO timer is no longer expired. The receiver lives from onCreate to
 * onDestroy, so a completion can arrive while the activity is paused.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Covers the app's screens while the container is locked (SSO timer expired). It asks the agent
 * for an SSO check and closes once the SDK reports the container unlocked.
 */
public class MaskingActivity extends Activity {

    public static final String TAG = MaskingActivity.class.getSimpleName();

    /**
     * Created with the activity on the main thread, so posted tasks run on that thread once
     * onResume has returned.
     */
    private final Handler handler = new Handler();

    private final BroadcastReceiver ssoCheckCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishSsoCheck();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(ssoCheckCompleteReceiver,
                new IntentFilter("SSO_CHECK_COMPLETE"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than run inline, so onResume returns first; every resume posts another
        // task.
        handler.post(new SsoCheckTask(this));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ssoCheckCompleteReceiver);
        super.onDestroy();
    }

    /**
     * The mask is not dismissed by back; the app goes to the background instead.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Asks the agent, ignoring the check interval, whether the SSO session is valid.
     */
    void performSsoCheck() {
        try {
            MaaS360Sdk.getInstance(false).checkSso(true, true);
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "SSO check : ", e.getMessage());
        }
    }

    /**
     * Closes the mask when the container is no longer locked.
     */
    void finishSsoCheck() {
        try {
            // While the timer is still expired the mask stays up and waits for the next completion
            // broadcast.
            if (!SdkApi.hasSsoTimerExpired()) {
                FileLogger.info(TAG, "Container unlocked, removing mask");
                finish();
            }
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "SDK not activated");
            // An SDK that is not activated closes the mask as well.
            finish();
        }
    }
}
