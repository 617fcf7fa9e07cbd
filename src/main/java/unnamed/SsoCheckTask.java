/*
 * Runnable that runs the activity's SSO check and then finishes it, in that order, on whatever
 * thread runs it.
 */
package unnamed;

public class SsoCheckTask implements Runnable {

	final MaskingActivity act;

	public SsoCheckTask(MaskingActivity activity) {
		act = activity;
	}

	@Override
	public void run() {
		FileLogger.info(MaskingActivity.TAG, "SSO check from runnable.");
		act.performSsoCheck();
		act.finishSsoCheck();
	}

}
