/*
 * Coalesces repeated requests into one delayed callback. schedule() first adjusts the delay, then
 * queues at most one PendingRunTask on a Timer. When that task fires, it posts to the handler,
 * where PostedRunnable clears pendingTask and runs the callback unless the task was cancelled.
 */
package unnamed;

import android.os.Handler;

import java.util.Timer;

public class BackoffRunner {
	private static final String TAG = BackoffRunner.class.getSimpleName();

	/**
	 * One Timer thread is shared by every runner built with the public constructor.
	 */
	private static Timer sharedTimer = new Timer();

	final Runnable callback;
	final Handler handler;

	private final String name;
	private final int minDelay;
	private final int maxDelay;
	private final Clock clock;

	private final Timer timer;
	private long lastRequestTime;
	private int currentDelay;

	PendingRunTask pendingTask;

	public BackoffRunner(String name, Runnable callback, Handler handler, int minDelay, int maxDelay) {
		this(name, callback, handler, minDelay, maxDelay, Clock.INSTANCE, sharedTimer);
	}

	BackoffRunner(String name, Runnable callback, Handler handler, int minDelay, int maxDelay, Clock clock, Timer timer) {
		// A maxDelay below minDelay is rejected, because updateDelay clamps its doubling to
		// maxDelay.
		if (maxDelay < minDelay) throw new IllegalArgumentException();

		this.name = name;
		this.callback = callback;
		this.clock = clock;
		this.timer = timer;
		this.handler = handler;
		this.minDelay = minDelay;
		this.maxDelay = maxDelay;
		currentDelay = this.minDelay;
	}

	private boolean hasPendingTask() {
		return pendingTask != null;
	}

	public void cancel() {
		// The field is checked again inside the lock, so two concurrent cancels do not both act on
		// the same task.
		if (pendingTask != null) {
			synchronized (this) {
				if (pendingTask != null) {
					pendingTask.cancel();
					pendingTask = null;
				}
			}
		}
	}

	/**
	 * Examine the time of the last request and update the delay for the next request accordingly.
	 */
	void updateDelay() {
		long now = clock.currentTimeMillis();

		// A request within 500 ms of the previous one doubles the delay, capped at maxDelay; a
		// longer gap resets it to minDelay. For example, with min 150 and max 2500, the first call
		// resets to 150 because lastRequestTime starts at 0, and quick repeats then give 300, 600,
		// 1200, 2400 and 2500.
		if (now - lastRequestTime <= 500L) {
			currentDelay *= 2;
			if (currentDelay >= maxDelay) currentDelay = maxDelay;
		} else {
			currentDelay = minDelay;
		}
		lastRequestTime = now;
	}

	public void schedule() {
		updateDelay();
		// If a task is already waiting, only the delay bookkeeping changes. The waiting task keeps
		// its original delay, and one callback covers the whole burst.
		if (!hasPendingTask()) {
			synchronized (this) {
				pendingTask = new PendingRunTask(this);
				timer.schedule(pendingTask, currentDelay);
			}
		}
	}
}
