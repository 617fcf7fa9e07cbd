package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SnackbarManager {
    private static SnackbarManager instance;

    public static SnackbarManager getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    private final Object lock;
    private final Handler handler;

    private WeakHolder currentRecord;
    private WeakHolder nextRecord;

    private SnackbarManager() {
        lock = new Object();
        // Messages go to the main looper. Message what 0 is a timeout whose obj is the WeakHolder
        // it belongs to.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        handleTimeout((WeakHolder) message.obj);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Only notifies the callback through onProgress. The records are cleared later, in
     * onDismissed.
     */
    public void dismiss(ProgressCallback record, int event) {
        synchronized (lock) {
            if (isCurrent(record)) {
                dispatchDismiss(currentRecord, event);
            } else if (isNext(record)) {
                dispatchDismiss(nextRecord, event);
            }
        }
    }

    /**
     * Clears the current record if it belongs to {@code record} and shows
     * the next one, if any.
     *
     * @param record The callback of the record that was dismissed
     */
    public void onDismissed(ProgressCallback record) {
        synchronized (lock) {
            // Only dismissing the current record advances the queue. A dismissed next record keeps
            // its slot.
            if (isCurrent(record)) {
                currentRecord = null;
                if (nextRecord != null) {
                    // Schedule a new snackbar
                    showNext();
                }
            }
        }
    }

    /**
     * Removes the pending timeout of the current record if it belongs to
     * {@code record}.
     *
     * @param record The callback whose timeout is paused
     */
    public void pauseTimeout(ProgressCallback record) {
        synchronized (lock) {
            if (isCurrent(record)) {
                // The record is the message token, so this removes exactly the timeout that
                // scheduleTimeout posted for it.
                handler.removeCallbacksAndMessages(currentRecord);
            }
        }
    }

    /**
     * Schedules the timeout of the current record again if it belongs to
     * {@code record}.
     *
     * @param record The callback whose timeout is restarted
     */
    public void restartTimeout(ProgressCallback record) {
        synchronized (lock) {
            if (isCurrent(record)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    /**
     * Schedules the timeout of the current record again if it belongs to
     * {@code record}.
     *
     * @param record The callback whose timeout is resumed
     */
    public void resumeTimeout(ProgressCallback record) {
        synchronized (lock) {
            if (isCurrent(record)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    /**
     * Returns whether the specified callback belongs to the current or the next record.
     *
     * @param callback The snackbar callback to check
     * @return Whether the callback is current or next
     */
    public boolean isCurrentOrNext(ProgressCallback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }


    private void showNext() {
        if (nextRecord != null) {
            // nextRecord is cleared before the callback runs. If the callback has been collected,
            // both slots end up empty.
            currentRecord = nextRecord;
            nextRecord = null;

            final ProgressCallback currentCallback = currentRecord.ownerRef.get();
            if (currentCallback != null) {
                currentCallback.onStarted();
            } else {
                // The callback doesn't exist any more, clear out the current record
                currentRecord = null;
            }
        }
    }

    private boolean dispatchDismiss(WeakHolder record, int event) {
        final ProgressCallback callback = record.ownerRef.get();
        if (callback != null) {
            callback.onProgress(event);
            return true;
        }
        return false;
    }

    private boolean isCurrent(ProgressCallback callback) {
        return currentRecord != null && currentRecord.isReferenceTo(callback);
    }

    private boolean isNext(ProgressCallback callback) {
        return nextRecord != null && nextRecord.isReferenceTo(callback);
    }

    private void scheduleTimeout(WeakHolder record) {
        // -2 means no timeout, -1 uses the short delay
        if (record.generation != -2) {
            // The generation field doubles as the duration: -2 means none, -1 is 1500 ms, a
            // positive value is used as milliseconds, and anything else gets 2750 ms. For example,
            // 4000 gives a 4000 ms timeout.
            int delay = 2750;
            if (record.generation > 0) {
                delay = record.generation;
            } else if (record.generation == -1) {
                delay = 1500;
            }

            // Remove our old messages / callbacks, then send a new one
            handler.removeCallbacksAndMessages(record);
            handler.sendMessageDelayed(Message.obtain(handler, 0, record), delay);
        }
    }

    private void handleTimeout(WeakHolder record) {
        synchronized (lock) {
            // Identity check, so a timeout that fires after its record was replaced does nothing.
            // Event 2 is sent to the callback.
            if (currentRecord == record || nextRecord == record) {
                dispatchDismiss(record, 2);
            }
        }
    }
}
