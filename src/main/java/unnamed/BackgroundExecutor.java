/*
 * Wraps an AsyncTask adapter, so subclasses only implement doInBackground and the optional post
 * and cancel hooks. start registers the task with its registry before handing it to the thread
 * pool, and finish unregisters it. cancel sets the flag before cancelling the adapter. The static
 * execute wraps a Runnable in BackgroundExecutor$1 under one shared registry.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * A background task run through an AsyncTask on the thread pool. Tasks are registered with a
 * TaskRegistry while they run.
 */
public abstract class BackgroundExecutor<Params, Progress, Result> {

  private static final TaskRegistry registry = new TaskRegistry();

  private final TaskRegistry taskRegistry;

  private final AsyncTaskAdapter<Params, Progress, Result> adapter;

  /**
   * volatile, so the pool thread sees the flag that cancel sets from another thread.
   */
  volatile boolean cancelled;

  protected BackgroundExecutor(TaskRegistry taskRegistry) {
    this.taskRegistry = taskRegistry;
    this.adapter = new AsyncTaskAdapter<Params, Progress, Result>(this);
  }

  /**
   * Runs the runnable on the thread pool.
   */
  public static void execute(Runnable runnable) {
    new BackgroundExecutor$1(registry, runnable).start();
  }

  @SafeVarargs
  final void start(Params... params) {
    // Registered first, so the task is already tracked before the pool can run or finish it.
    this.taskRegistry.register(this);
    this.adapter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }

  protected abstract Result doInBackground(Params... params);

  protected void onPostExecute(Result result) {
  }

  protected void onCancelled(Result result) {
  }

  final void finish() {
    this.taskRegistry.unregister(this);
  }

  public final boolean cancel(boolean mayInterruptIfRunning) {
    this.cancelled = true;
    return this.adapter.cancel(mayInterruptIfRunning);
  }
}
