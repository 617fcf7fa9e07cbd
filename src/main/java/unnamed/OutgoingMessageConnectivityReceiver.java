/*
 * Reacts to the app's offline and online broadcasts for the outgoing message service: going
 * offline stops the message processor, coming online stops it and schedules startProcessing 20
 * seconds later on the service's Handler. The delayed Runnable is kept in the service's
 * startServiceTask field so an offline event can cancel it and a repeated online event can replace
 * it, leaving at most one delayed start queued.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.securechat.services.outgoingmsgservice.OutgoingMessageService;

/**
 * Connectivity changes broadcast handler for outgoing messages service
 */

public class OutgoingMessageConnectivityReceiver extends BroadcastReceiver {
	final OutgoingMessageService service;

	public OutgoingMessageConnectivityReceiver(
			final OutgoingMessageService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("DEVICE_WENT_OFFLINE".equals(action)) {
				FileLogger.debug(OutgoingMessageService.getTag(),
						"Lost connectivity. Stopping Outgoing message service");
				if (service.startServiceTask != null) {
					FileLogger
							.debug(OutgoingMessageService.getTag(),
									" Cancelling previous task to start outgoing message service, since device went offline again");
					// Removing an already finished or never posted Runnable has no effect, so this
					// is harmless when the delay has passed.
					OutgoingMessageService.getHandler(service).removeCallbacks(
							service.startServiceTask);
				}
				OutgoingMessageService.getMessageProcessor().stop();
			} else if ("DEVICE_CAME_ONLINE"
					.equals(action)) {
				FileLogger
						.debug(OutgoingMessageService.getTag(),
								"Device came online. Starting Outgoing message service after a delay");
				// Stopped even when coming online, so processing always resumes from a stopped
				// state through startProcessing after the delay.
				OutgoingMessageService.getMessageProcessor().stop();
				scheduleRestart();

			}
		}
	}

	private void scheduleRestart() {
		if (service.startServiceTask != null) {
			FileLogger
					.debug(OutgoingMessageService.getTag(),
							" Cancelling previous task to start outgoing message service, since a new one came in");
			OutgoingMessageService.getHandler(service).removeCallbacks(service.startServiceTask);
		}
		service.startServiceTask = new Runnable() {
			@Override
			public void run() {
				OutgoingMessageService.startProcessing(service);
			}
		};
		// A further offline event within these 20,000 ms cancels this start before it runs.
		OutgoingMessageService.getHandler(service).postDelayed(service.startServiceTask,
				20000L);
	}

}
