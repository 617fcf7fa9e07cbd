/*
 * Resends an event to the MaaS360 service after a delay and counts attempts per event in a static
 * map shared by every instance. ServiceBinding posts it after an init failure on an auth-related
 * event, and clears the count once that event succeeds.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.Event;

import java.util.HashMap;
import java.util.Map;

class RetryRunnable implements Runnable {
    Event event;
    MaaS360Sdk session;

    RetryRunnable(Event event, MaaS360Sdk session) {
        this.event = event;
        this.session = session;
    }

    @Override
    public void run() {
        // The stored count goes null→1, then up to 6, so an event is retried six times. On the
        // seventh run it sees 6 > 5 and stops.
        if (retryCounts.get(event) != null && retryCounts.get(event) > 5) {
            FileLogger.error(ServiceBinding.logTag, "Event " + event, " retry exceeded max retries count");
            return;
        }
        int count = retryCounts.get(event) == null ? 0 : retryCounts.get(event);
        count += 1;
        retryCounts.put(event, count);
        FileLogger.debug(ServiceBinding.logTag, "Retrying : " + event);
        session.connectToMaas(new EventDispatchMethod(event, null));
    }

    /**
     * Clears all retry counts when the SDK is initialized, otherwise only the count
     * of the given event.
     */
    static void clearRetries(Event event) {
        if (Event.INIT_SDK == event) {
            retryCounts.clear();
        } else {
            retryCounts.remove(event);
        }
    }

    /**
     * Because the map is static, counts persist across instances until clearRetries removes them.
     */
    private static Map<Event, Integer> retryCounts = new HashMap<>();
}
