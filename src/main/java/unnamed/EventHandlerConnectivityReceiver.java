/*
 * Reacts to the app's offline and online broadcasts by stopping the service's event handler and,
 * once back online, starting it again 20 seconds later on the service's Handler. The pending start
 * Runnable is stored in the service's startHandlerTask field; an offline event cancels it and a
 * repeated online event replaces it, so at most one delayed start is queued at a time.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.securechat.services.EventHandlerService;

/**
 * Listens for network connectivity events
 */

public class EventHandlerConnectivityReceiver extends BroadcastReceiver {

	final EventHandlerService service;

	public EventHandlerConnectivityReceiver(final EventHandlerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("DEVICE_WENT_OFFLINE".equals(action)) {
				FileLogger.debug(EventHandlerService.getTag(),
						"Lost connectivity. Stopping event handler");
				if (service.startHandlerTask != null) {
					FileLogger
							.debug(EventHandlerService.getTag(),
									" Cancelling previous task to start event handler, since device went offline again");
					// The field is not cleared after removal; a later scheduleRestart simply
					// removes it again before posting a new task.
					EventHandlerService.getHandler(service).removeCallbacks(service.startHandlerTask);
				}
				EventHandlerService.getEventHandler(service).stop();
			} else if ("DEVICE_CAME_ONLINE"
					.equals(action)) {
				FileLogger.debug(EventHandlerService.getTag(),
						"Device came online. Stopping and starting event handler after a delay");
				// Stopped at once; the restart waits for the delay below.
				EventHandlerService.getEventHandler(service).stop();
				scheduleRestart();
			}
		}
	}

	private void scheduleRestart() {
		if (service.startHandlerTask != null) {
			FileLogger
					.debug(EventHandlerService.getTag(),
							"Cancelling previous task to start event handler, since a new one came in");
			EventHandlerService.getHandler(service).removeCallbacks(service.startHandlerTask);
		}
		service.startHandlerTask = new Runnable() {
			@Override
			public void run() {
				EventHandlerService.startEventHandler(service);
			}
		};
		// A further offline event within these 20,000 ms cancels this start before it runs.
		EventHandlerService.getHandler(service).postDelayed(service.startHandlerTask,
				20000L);
	}
}
