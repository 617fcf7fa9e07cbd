/*
 * Timer task that moves work onto the owner's handler thread by posting a PostedRunnable. It
 * records cancellation in a flag that the runnable checks.
 */
package unnamed;

import java.util.TimerTask;

class PendingRunTask extends TimerTask {
	final BackoffRunner owner;
	boolean cancelled;

	PendingRunTask(BackoffRunner owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.handler.post(new PostedRunnable(this));
	}

	@Override
	public boolean cancel() {
		// The flag is set before TimerTask.cancel, so a run already posted to the handler still
		// sees the cancellation.
		cancelled = true;
		return super.cancel();
	}
}
