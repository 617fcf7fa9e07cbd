/*
 * Wraps an action and an optional bundle into an intent and delivers it in one of three ways: as
 * an in-process local broadcast, as a system-wide broadcast, or as a start request to the given
 * service class, each through the application instance.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

public class BroadcastSender {

	private static final MaaS360SecureChatApplication app = MaaS360SecureChatApplication.getInstance();

	public static void sendLocalBroadcast(String action, Bundle data) {
		Intent intent = new Intent(action);
		if (data != null) {
			// The bundle travels under the key "BUNDLE_DATA", so receivers must read it back under
			// the same key; null data gives an intent with no extra.
			intent.putExtra("BUNDLE_DATA", data);
		}
		// Only receivers registered with LocalBroadcastManager in this process receive this
		// intent.
		LocalBroadcastManager.getInstance(MaaS360SecureChatApplication.getInstance()).sendBroadcast(intent);
	}

	public static void sendBroadcast(String action, Bundle data) {

		Intent intent = new Intent(action);
		if (data != null) {
			intent.putExtra("BUNDLE_DATA", data);
		}
		app.sendBroadcast(intent);
	}

	public static void startService(String action, Bundle data, Class<?> cls) {
		// Explicit intent: the component is fixed by cls, and the action only labels the request.
		Intent intent = new Intent(app, cls);
		intent.setAction(action);
		if (data != null) {
			intent.putExtra("BUNDLE_DATA", data);
		}
		app.startService(intent);
	}
}
