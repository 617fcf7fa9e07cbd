/*
 * Bridges Android's AsyncTask to a BackgroundExecutor by forwarding the background work and both
 * completion callbacks to the wrapped executor.
 */
package unnamed;

import android.os.AsyncTask;

class AsyncTaskAdapter<InnerTaskParams, InnerTaskProgress, InnerTaskResult>
  extends AsyncTask<InnerTaskParams, InnerTaskProgress, InnerTaskResult>
{
  private final BackgroundExecutor<InnerTaskParams, InnerTaskProgress, InnerTaskResult> task;
  
  public AsyncTaskAdapter(BackgroundExecutor<InnerTaskParams, InnerTaskProgress, InnerTaskResult> task)
  {
    this.task = task;
  }
  
  @Override
  protected InnerTaskResult doInBackground(InnerTaskParams... params)
  {
    return this.task.doInBackground(params);
  }
  
  @Override
  protected void onCancelled(InnerTaskResult result)
  {
    this.task.finish();
    this.task.onCancelled(result);
  }
  
  /**
   * finish() runs before either callback on every completion path. A task whose own cancelled flag
   * is set still gets onCancelled, even when AsyncTask delivers a normal result.
   */
  @Override
  protected void onPostExecute(InnerTaskResult result)
  {
    this.task.finish();
    if (this.task.cancelled) {
      this.task.onCancelled(result);
    } else {
      this.task.onPostExecute(result);
    }
  }
}
