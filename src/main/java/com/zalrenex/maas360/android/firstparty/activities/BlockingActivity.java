package com.zalrenex.maas360.android.firstparty.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.ipc.model.packageValidation.PackageValidationData.PackageAuthStatus;

import unnamed.FileLogger;
import unnamed.LayoutIds;
import unnamed.MaaS360Sdk;
import unnamed.MaasAuthStatus;
import unnamed.ResourceIds;
import unnamed.SdkNotActivatedException;
import unnamed.StringIds;

/**
 * Activity to be shown when MaaS360 First Party Apps cannot be launched due to
 * the MaaS360 container being blocked on the device
 */
public class BlockingActivity extends Activity {

	private static final String logTag = BlockingActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLogger.info(logTag, "Blocking Activity Shown");
		setContentView(LayoutIds.blocking_ui_layout);
		Button okButton = (Button) findViewById(ResourceIds.btn_ok);
		TextView notCompliant = (TextView) findViewById(ResourceIds.not_compliant_text);
		// A missing extra gives -1, which matches no status ordinal, so the default message is
		// shown and OK only closes the screen.
		final int authStatus = getIntent().getIntExtra("SDK_AUTH_STATUS",-1);
		notCompliant.setText(getBlockingMessage(authStatus));
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// One int carries ordinals from both MaasAuthStatus and PackageAuthStatus.
				// Reordering either enum changes which action the button runs.
				if(MaasAuthStatus.INVALID_SDK_VERSION.ordinal() == authStatus
						|| PackageAuthStatus.UPGRADE_MAAS_APP.ordinal() == authStatus ) {
					openMarketApp();
				} else if (MaasAuthStatus.SHARED_USER_NOT_SIGNED_IN.ordinal() == authStatus) {
					launchDelegator();
				}
				// Runs for every status, so this screen closes even after the market or delegator
				// has been started.
				finish();
			}
		});
	}

	final void launchDelegator() {
		// If no activity handles this action, the failure is only logged and the screen still
		// closes.
		Intent intent = new Intent("com.zalrenex.maas360.android.control.START_DELEGATOR_LAUNCHER");
		intent.putExtra("container_key", "container_signin");
		try {
			startActivityForResult(intent, 0);
		} catch ( ActivityNotFoundException e ) {
			FileLogger
			.error(logTag,"Failure launching delegator activity", e);
		}

	}

	/**
	 * Returns the message to be displayed for the given authentication status.
	 *
	 * @param sdkReason
	 *            the ordinal of the authentication status of the SDK on the
	 *            device
	 *
	 * @return the message which has to be displayed to the user
	 */
	private String getBlockingMessage(int sdkReason) {
		// Used for -1 and for any status not listed below.
		String message = getString(StringIds.default_message);
		if (MaasAuthStatus.MAAS_CONTAINER_BLOCKED.ordinal() == sdkReason
				|| MaasAuthStatus.MAAS_NOT_ENROLLED.ordinal() == sdkReason
				|| MaasAuthStatus.MAAS_NOT_INSTALLED.ordinal() == sdkReason) {
			message = getString(StringIds.blocked_message);
		} else if (MaasAuthStatus.INVALID_SDK_VERSION.ordinal() == sdkReason ) {
			message = getString(StringIds.incorrect_agent_version);
		} else if ( MaasAuthStatus.SHARED_USER_NOT_SIGNED_IN.ordinal() == sdkReason ) {
			message = getString(StringIds.shared_user_not_signed_message);
		} else if ( MaasAuthStatus.AUTHENTICATION_FAILED.ordinal() == sdkReason ) {
			message = getString(StringIds.authentication_failed);
		}
		return message;
	}

	/**
	 * Method to open up the market App specifically for the app to be upgraded
	 */
	final void openMarketApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// If the SDK is not activated, the name stays empty and the market link is still opened,
		// just without a package id.
		String packageName = "";
		try {
			packageName = MaaS360Sdk.getInstance(true).getMaasPackageName();
		} catch (SdkNotActivatedException e) {
			FileLogger.error(logTag, e);
		}
		intent.setData(Uri.parse("market://details?id=" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException noMarket) {
			FileLogger.error(logTag, "Market App not found.");
			Toast.makeText(BlockingActivity.this, StringIds.market_app_not_found, Toast.LENGTH_LONG).show();
		}
	}
}
