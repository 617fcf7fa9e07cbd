/*
 * Background looper thread named after its class; the controller runs observer callbacks on it.
 */
package unnamed;

import android.os.HandlerThread;

class NotificationThread extends HandlerThread {
    public NotificationThread() {
        this(NotificationThread.class.getSimpleName());
    }

    public NotificationThread(String name) {
        super(name);
    }
}
