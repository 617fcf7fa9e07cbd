/*
 * Posts and cancels notifications under a platform tag made from a type and an optional tag, and
 * remembers each posted key per type so that cancelAllTagged can cancel a whole type later. Type
 * "sync" with tag "a" and id 3 is posted as tag "sync:a" with id 3, and with a null tag as "sync";
 * cancelTracked rebuilds the same strings. The map is static and guarded by the synchronized
 * helpers, while the notify and cancel calls in the public methods run outside that lock.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NotificationTracker {

    // maps type to the tag/id keys of its posted notifications
    private static final HashMap<String, Set<NotificationKey>> tracked = new HashMap<String, Set<NotificationKey>>();
    private static final String TAG = NotificationTracker.class.getSimpleName();
    
    /**
     * Posting the same tag and id twice replaces the platform notification and adds no second key,
     * because the set holds equal keys once.
     */
    public static void notifyTagged(NotificationManager nm, String type, String tag, int notificationId, Notification n) {
        FileLogger.debug(TAG, "notify type=", type, " tag=", tag, " id="+ notificationId );
        nm.notify(type + (tag != null? ":" +  tag : ""), notificationId, n);
        track(type, tag, notificationId);
    }

    public static void cancelTagged(NotificationManager nm, String type, String tag, int notificationId) {
        FileLogger.debug(TAG, "cancel type=", type, " tag=", tag, " id="+ notificationId );
        nm.cancel(type + (tag != null? ":" +  tag : ""), notificationId);
        untrack(type, tag, notificationId);
    }

    /**
     * Cancels the tracked notifications of the given type, or all notifications if type is null.
     */
    public static void cancelAllTagged(NotificationManager nm, String type) {
        FileLogger.debug(TAG, "cancelAll type=", type);
        cancelTracked(nm, type);
    }

    private synchronized static void track(String type, String tag, int notificationId) {
        Set<NotificationKey> keys = tracked.get(type);
        if (keys == null) {
            keys = new HashSet<NotificationKey>();
        }
        keys.add(new NotificationKey(tag, notificationId));
        tracked.put(type, keys);
    }

    private synchronized static void untrack(String type, String tag, int notificationId ) {
        Set<NotificationKey> keys = tracked.get(type);
        if (keys != null) {
            keys.remove(new NotificationKey(tag, notificationId));
            // A set emptied here stays in the map; cancelAllTagged on that type then cancels
            // nothing.
            tracked.put(type, keys);
        }
    }

    private synchronized static void cancelTracked(NotificationManager nm, String type) {
        if (type == null) {
            // cancelling all
            tracked.clear();
            // Cancels every notification of the app, tracked or not.
            nm.cancelAll();
        } else {
            Set<NotificationKey> keys = tracked.get(type);
            if (keys != null) {
                Iterator<NotificationKey> it = keys.iterator();
                NotificationKey notification = null;
                while (it.hasNext()) {
                    notification = it.next();
                    if (notification.tag != null) {
                        nm.cancel(type + ":" + notification.tag, notification.id);
                    } else {
                        nm.cancel(type, notification.id);
                    }
                }
                // The whole type is forgotten after its notifications are cancelled, so a later
                // cancel for it does nothing until new posts arrive.
                tracked.remove(type);
            }
        }

    }
        
}
