/*
 * Turns each broadcast into an event and hands it, with the original intent, to a new dispatch
 * through the SDK's connection to the agent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.ipc.model.Event;

/**
 * Receives the agent's event broadcasts (policy, status and lock changes) and runs each event
 * through {@link EventDispatchMethod}, which binds to the agent, pulls the changed model and hands
 * it to {@link SdkEventHandler}.
 */
public class SdkEventReceiver extends BroadcastReceiver {

    private static final String TAG = SdkEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final Event event = SecureUtils.parseEvent(intent);
        // Broadcasts that do not parse into an event are ignored without logging.
        if (event == null) {
            return;
        }
        try {
            FileLogger.debug(TAG, "Received event : ", event.name());
            // getInstance(true) throws when the SDK is not activated; the event is then only
            // logged, never retried.
            MaaS360Sdk.getInstance(true).connectToMaas(new EventDispatchMethod(event, intent));
        } catch (SdkNotActivatedException e) {
            FileLogger.warn(TAG, "SDK not initialized, dropping event ", event.name());
        }
    }
}
