/*
 * Adapts a plain Runnable into a BackgroundExecutor tied to the given registry. It runs the
 * Runnable in the background and yields null.
 */
package unnamed;

final class BackgroundExecutor$1
  extends BackgroundExecutor<Void, Void, Void>
{
  final Runnable runnable;
  
  BackgroundExecutor$1(TaskRegistry registry, Runnable runnable)
  {
    super(registry);
    this.runnable = runnable;
  }
  
  @Override
  protected Void doInBackground(Void... params)
  {
    this.runnable.run();
    return null;
  }
}
