/*
 * Registered by BaseSecureChatService.onCreate; an activation broadcast is only logged, while an
 * invalidation broadcast stops that service.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * listen for sdk events
 */
 class SdkStateReceiver extends BroadcastReceiver {

	final BaseSecureChatService service;

	SdkStateReceiver(final BaseSecureChatService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ("SDK_ACTIVATION_ACTION".equals(intent
				.getAction())) {
			FileLogger
					.debug(BaseSecureChatService.TAG, "SDK activation successful");
		} else if ("SDK_INVALIDATION_ACTION"
				.equals(intent.getAction())) {
			FileLogger
					.error(BaseSecureChatService.TAG,
							"Received SDK invalidation broadcast."
									+ "Stopping service if running");
			// stopSelf without a start id stops the service regardless of any pending start
			// requests.
			service.stopSelf();
		}
	}
}
