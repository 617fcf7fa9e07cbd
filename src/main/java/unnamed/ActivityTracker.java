/*
 * Tracks the app's activities through the platform lifecycle callbacks. Every created activity is
 * pushed onto a shared stack as a weak reference and removed when destroyed, so
 * finishAllActivities can close whatever is still alive. Resume and pause flip a foreground flag
 * and restart a five-second delayed task. That task sends the foreground-state broadcast only when
 * the chat application reports it is ready. One instance is shared through getInstance, and every
 * method that touches the stack locks on the stack itself.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

  final static String logTag = ActivityTracker.class.getSimpleName();
  /**
   * Volatile so that the double-checked locking in getInstance lets other threads see only a fully
   * constructed instance.
   */
  private volatile static ActivityTracker instance = null;

  /**
   * Weak references keep the stack from holding activities in memory. An entry whose activity was
   * already collected never matches in onActivityDestroyed and stays until finishAllActivities
   * clears the stack.
   */
  private Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();

  private ActivityTracker() {}

  private Runnable foregroundRunnable = null;
  /**
   * Built with the no-argument constructor, so it posts to the Looper of whichever thread first
   * creates the singleton.
   */
  private Handler handler = new Handler();
  private boolean inForeground = false;

  public static ActivityTracker getInstance() {
    if (instance == null) {
      synchronized (ActivityTracker.class) {
        if (instance == null) {
          instance = new ActivityTracker();
        }
      }
    }
    return instance;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    FileLogger.info(logTag, "onActivityCreated", ObjectInfo.describeObject(activity));
    synchronized (activityStack) {
      activityStack.push(new WeakReference<Activity>(activity));
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    FileLogger.info(logTag, "onActivityStarted", ObjectInfo.describeObject(activity));
  }

  @Override
  public void onActivityResumed(Activity activity) {
    inForeground = true;
    // Each resume or pause cancels the pending task and starts a new 5000 ms wait. A pause
    // followed by a resume within five seconds, as when moving from one activity to another,
    // therefore produces one broadcast instead of two.
    scheduleForegroundBroadcast();
    FileLogger.info(logTag, "onActivityResumed", ObjectInfo.describeObject(activity));
  }

  @Override
  public void onActivityPaused(Activity activity) {
    inForeground = false;
    scheduleForegroundBroadcast();
    FileLogger.info(logTag, "onActivityPaused", ObjectInfo.describeObject(activity));
  }

  @Override
  public void onActivityStopped(Activity activity) {
    FileLogger.info(logTag, "onActivityStopped", ObjectInfo.describeObject(activity));
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    FileLogger.info(logTag, "onActivitySaveInstanceState", ObjectInfo.describeObject(activity));
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    FileLogger.info(logTag, "onActivityDestroyed", ObjectInfo.describeObject(activity));
    synchronized (activityStack) {
      // The stack holds weak references, so the matching reference is removed
      for (Iterator<WeakReference<Activity>> iterator = activityStack.iterator(); iterator.hasNext(); ) {
        if (iterator.next().get() == activity) {
          iterator.remove();
          break;
        }
      }
    }
  }

  /**
   * Returns the live stack, not a copy. Callers iterating it should lock on the stack as the
   * methods here do.
   */
  public Stack<WeakReference<Activity>> getActivityStack() {
    return activityStack;
  }

  public void finishAllActivities() {
    FileLogger.debug(logTag, "Finishing all activities");
    synchronized (activityStack) {
      for (WeakReference<Activity> activityRef : activityStack) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
          activity.finish();
        }
      }
      activityStack.clear();
    }
  }

  public boolean isInForeground() {
    return inForeground;
  }

  private void scheduleForegroundBroadcast() {

    if (null != foregroundRunnable) {
      FileLogger.info(logTag, "Cancelling all previous intents for app foreground status");
      handler.removeCallbacks(foregroundRunnable);
    }
    foregroundRunnable = new Runnable() {
      public void run() {
        // Readiness is checked when the delay ends, not when the state changed, so an app that
        // becomes ready within those five seconds still sends the broadcast.
        if (!MaaS360SecureChatApplication.getInstance().isChatReady()) {
          FileLogger.info(logTag, " App not ready to use now, not sending any broadcast to inform about UI state");
        } else {
          BroadcastSender.sendBroadcast("com.zalrenex.maas360.android.securechat.APP_FOREGROUND_STATE_CHANGED", null);
        }
      }
    };

    handler.postDelayed(foregroundRunnable, 5000);
  }
}
