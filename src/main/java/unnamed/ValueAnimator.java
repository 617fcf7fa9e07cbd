/*
 * Animates a scroll offset between two stored values on the main thread by reposting update every
 * 10 ms until the duration elapses. start records the start time, update derives an interpolated
 * fraction and notifies the update listener, and getScrollOffset lerps the stored pair by that
 * fraction.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

class ValueAnimator extends ScrollDriver {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private final int[] values = new int[2];
	private final float[] tempFloats = new float[2];
	private final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};
	private int duration = 200;
	private AnimationUpdateListener updateListener;
	private AnimationListener listener;
	private Interpolator interpolator;
	private long startTime;
	private boolean running;
	private float fraction;

	// Starts the animation unless it is already running
	@Override
	public void start() {
		if (!running) {
			if (interpolator == null) {
				interpolator = new AccelerateDecelerateInterpolator();
			}
			// uptimeMillis does not advance during deep sleep and is unaffected by wall-clock
			// changes.
			startTime = SystemClock.uptimeMillis();
			running = true;
			if (listener != null) {
				listener.onStart();
			}
			HANDLER.postDelayed(updateRunnable, 10);
		}
	}

	@Override
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	@Override
	public void setListener(AnimationUpdateListener listener) {
		this.updateListener = listener;
	}

	@Override
	public void scrollBy(int dx, int dy) {
		values[0] = dx;
		values[1] = dy;
	}

	@Override
	public int getScrollOffset() {
		return InterpolationUtils.lerp(values[0], values[1], getFraction());
	}

	// Stops the animation and notifies the listener of the cancellation
	@Override
	public void cancel() {
		running = false;
		HANDLER.removeCallbacks(updateRunnable);
		if (listener != null) {
			listener.onCancel();
		}
	}

	public float getFraction() {
		return fraction;
	}

	final void update() {
		if (running) {
			// Linear progress, for example 100 ms into the 200 ms duration gives 0.5; it is not
			// clamped, so a late final frame can pass 1.
			float f = (float) (SystemClock.uptimeMillis() - startTime) / duration;
			fraction = interpolator != null ?
					interpolator.getInterpolation(f) : f;
			if (updateListener != null) {
				updateListener.onAnimationUpdate();
			}
			// Listeners see the last update before onEnd, and running is cleared so no further
			// frame is posted.
			if (SystemClock.uptimeMillis() >= startTime + duration) {
				running = false;
				if (listener != null) {
					listener.onEnd();
				}
			}
		}
		if (running) {
			HANDLER.postDelayed(updateRunnable, 10);
		}
	}
}
