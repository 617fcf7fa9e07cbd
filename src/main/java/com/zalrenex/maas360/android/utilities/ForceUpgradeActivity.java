/*
 * Shows an upgrade prompt: an HTML message in a WebView, a button that opens this app's store
 * listing, and a spinner of postpone choices when the launching intent allows cancelling.
 * applyIntent reads the intent extras both on creation and in onNewIntent, so a reused instance
 * shows the latest message and mode. Pure soft block mode picks a list of day options and the
 * other mode a list of hour options, beside the dayIntervals and hourIntervals millisecond tables.
 * The static helpers take an instance so that other classes, such as the spinner listener that
 * receives this activity, can reach the private savePreferences and sendCancelBroadcast.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import unnamed.ArrayIds;
import unnamed.FileLogger;
import unnamed.IdResources;
import unnamed.LayoutResources;
import unnamed.StringResources;
import unnamed.UpgradeSpinnerListener;

public class ForceUpgradeActivity extends Activity{
    /**
     * Postpone lengths in milliseconds: the first entry is -1, then 1, 3 and 7 days, where one day
     * is 24*60*60*1000 = 86,400,000 ms.
     */
    private static long[] dayIntervals = {
            -1L,
            24 * 60 * 60 * 1000L,
            3 * 24 * 60 * 60 * 1000L,
            7 * 24 * 60 * 60 * 1000L
    } ;

    /**
     * Postpone lengths in milliseconds: the first entry is -1, then 3, 6 and 12 hours, where 3
     * hours is 3*60*60*1000 = 10,800,000 ms.
     */
    private static long[] hourIntervals = {
        -1L,
        3 * 60 * 60 * 1000L,
        6 * 60 * 60 * 1000L,
        12 * 60 * 60 * 1000L,
    };

    private static String tag = ForceUpgradeActivity.class.getSimpleName();
    /**
     * Gates both the back button and the spinner, and openPlayStore sets it back to true when no
     * store app can be opened.
     */
    private boolean allowCancel = true;
    private boolean pureSoftBlockMode = false;
    private Button playStoreButton;
    private WebView messageWebView;
    private Spinner promptSpinner;
    /**
     * Kept across activity recreation under the key SHOW_SPINNER by onSaveInstanceState and
     * restoreState.
     */
    private boolean showSpinner = false;

    public static long[] getDayIntervals() {
        return dayIntervals;
    }

    public static boolean isPureSoftBlockMode(ForceUpgradeActivity obj) {
        return obj.pureSoftBlockMode;
    }

    public static void savePreferences(ForceUpgradeActivity obj, long nextPromptInterval , long lastViewedTime) {
        obj.savePreferences(nextPromptInterval, lastViewedTime);
    }

    public static long[] getHourIntervals() {
        return hourIntervals;
    }

    public static void sendCancelBroadcast(ForceUpgradeActivity obj) {
        obj.sendCancelBroadcast();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.force_upgrade_activity_layout);
        setTitle(StringResources.force_upgrade_heading);
        messageWebView = (WebView)findViewById(IdResources.upgrade_msg_webview);
        // Stops a tap outside the window from closing the screen, so the back button, which is
        // gated by allowCancel, stays the dismiss path.
        setFinishOnTouchOutside(false);
        playStoreButton = (Button) findViewById(IdResources.go_to_playstore_link);
        playStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });

        promptSpinner = (Spinner) findViewById(IdResources.prompt_after_days_spinner);
        // The listener gets this activity so it can call the static helpers that save the chosen
        // interval and send the cancel broadcast.
        promptSpinner.setOnItemSelectedListener(new UpgradeSpinnerListener(this));

        // restoreState runs before applyIntent, and applyIntent always sets the spinner
        // visibility, so the intent's allowCancel decides what finally shows.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        Intent i = getIntent();
        applyIntent(i);
    }

    private void restoreState(Bundle savedInstanceState) {
        showSpinner = savedInstanceState.getBoolean("SHOW_SPINNER");
        if (showSpinner) {
            promptSpinner.setVisibility(View.VISIBLE);
        } else {
            promptSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * setPackage limits delivery of the cancel action to receivers inside this app's own package.
     */
    private void sendCancelBroadcast() {
        Intent cancelIntent = new Intent("FORCE_UPGRADE_DIALOG_CANCEL_ACTION");
        cancelIntent.setPackage(getPackageName());
        sendBroadcast(cancelIntent);
    }

    /**
     * Mode 0 is the private mode, and the current pureSoftBlockMode is stored with the two times;
     * commit writes synchronously before returning.
     */
    private void savePreferences(long nextPromptInterval , long lastViewedTime) {
        SharedPreferences prefs = getSharedPreferences("com.zalrenex.maas360.android.FORCE_UPGRADE_SHARED_PREF", 0);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putLong("LAST_VIEWED_FORCED_UPGRADE_ACTIVITY", lastViewedTime);
        editor.putLong("NEXT_PROMPT_INTERVAL", nextPromptInterval);
        editor.putBoolean("PURE_SOFT_BLOCK_MODE", pureSoftBlockMode);
        editor.commit();
    }

    private void applyIntent(Intent i) {
        // Missing extras default to cancellable and not pure soft block mode.
        allowCancel = i.getBooleanExtra("ALLOW_CANCEL", true);
        pureSoftBlockMode = i.getBooleanExtra("PURE_SOFT_BLOCK_MODE", false);


        String message = i.getStringExtra("UPGRADE_MSG");

        if(!TextUtils.isEmpty(message)) {
            try {
                // The UPGRADE_MSG extra is expected as Base64 of UTF-8 text, decoded with flags 0,
                // the default Base64 settings.
                message = new String(Base64.decode(message,0), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                FileLogger.error(tag, e);
                message = "";
            }
        } else {
            message = "";
        }

        // Reached when the extra is missing or empty, or when decoding failed. The fallback text
        // is the plain upgrade text when cancelling is allowed and the blocking text otherwise.
        if (TextUtils.isEmpty(message)) {
            message = "<Html><Body><p><br><br><br><b>" + (allowCancel ? getString(StringResources.upgrade_app_text) : getString(StringResources.block_app_to_upgrade)) + "</b></p></Body></Html>";
        }

        messageWebView.loadDataWithBaseURL(null, message, "text/html", null, null);

        // The spinner only appears when cancelling is allowed, and the mode picks days (1/3/7)
        // over hours (3/6/12) for the option labels.
        if (allowCancel) {
            promptSpinner.setVisibility(View.VISIBLE);

            if (pureSoftBlockMode) {
                ArrayAdapter<String> promptDaysArray = new ArrayAdapter<String>(this, LayoutResources.utils_spinner_layout,
                        getResources().getStringArray(ArrayIds.postpone_prompt_by_days_options));
                promptSpinner.setAdapter(promptDaysArray);
            } else {
                ArrayAdapter<String> promptHoursArray = new ArrayAdapter<String>(this, LayoutResources.utils_spinner_layout,
                        getResources().getStringArray(ArrayIds.postpone_prompt_by_hours_options));
                promptSpinner.setAdapter(promptHoursArray);
            }
        } else {
            promptSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        applyIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // When cancelling is not allowed, back is swallowed and the screen stays. Otherwise the
        // activity finishes first and then other components are told it was cancelled.
        if (allowCancel) {
            super.onBackPressed();
            sendCancelBroadcast();
        }

    }

    final void openPlayStore(){
        Application context = getApplication();
        String appPackageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            FileLogger.error(tag, "Market App not found.");
            Toast.makeText(this, StringResources.playstore_not_available, Toast.LENGTH_LONG).show();
            allowCancel = true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only showSpinner is saved here; the other state comes again from the intent in onCreate.
        outState.putBoolean("SHOW_SPINNER", showSpinner);
        super.onSaveInstanceState(outState);
    }
}
