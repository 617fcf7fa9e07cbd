/*
 * Thin adapter that exposes a ScrollDriver as an animation. Each public method forwards to a
 * single driver call, so the current value, the range and the running state all live in the
 * driver.
 */
package unnamed;

import android.view.animation.Interpolator;

public class AnimationController
{
  private final ScrollDriver delegate;
  
  AnimationController(ScrollDriver delegate)
  {
    this.delegate = delegate;
  }
  
  public void setInterpolator(Interpolator interpolator)
  {
    this.delegate.setInterpolator(interpolator);
  }
  
  /**
   * The callback is wrapped so that it receives this controller rather than the driver. A null
   * callback clears the driver's listener instead.
   */
  public void setListener(final ResultCallback callback)
  {
    if (callback != null) {
      this.delegate.setListener(new AnimationUpdateListener()
      {
        @Override
        public void onAnimationUpdate()
        {
          callback.onResult(AnimationController.this);
        }
      });
    } else {
      this.delegate.setListener(null);
    }
  }
  
  /**
   * Both ends are passed to scrollBy unchanged.
   */
  public void setRange(int from, int to)
  {
    this.delegate.scrollBy(from, to);
  }
  
  public int getValue()
  {
    return this.delegate.getScrollOffset();
  }
  
  public void start()
  {
    this.delegate.start();
  }
  
  public void stop()
  {
    this.delegate.cancel();
  }
}
