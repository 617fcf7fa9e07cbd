/*
 * Runs on the handler thread. It clears the owner's pendingTask so that schedule() can queue
 * another, then runs the callback unless the task was cancelled.
 */
package unnamed;

class PostedRunnable implements Runnable {
	final PendingRunTask task;

	PostedRunnable(PendingRunTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.owner.pendingTask = null;
		if (!task.cancelled) task.owner.callback.run();
	}
}
