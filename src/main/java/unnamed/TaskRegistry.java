/*
 * Tracks live BackgroundExecutor instances in a list guarded by that list's own monitor. register
 * and unregister add and remove one task. cancelSameType cancels every other registered task whose
 * runtime class matches exactly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class TaskRegistry
{
  private LinkedList<BackgroundExecutor<?, ?, ?>> pending = new LinkedList();
  
  void cancelSameType(BackgroundExecutor<?, ?, ?> task)
  {
    Class taskClass = task.getClass();
    synchronized (this.pending)
    {
      ArrayList cancelledTasks = new ArrayList();
      Iterator iterator = this.pending.iterator();
      while (iterator.hasNext())
      {
        BackgroundExecutor other = (BackgroundExecutor)iterator.next();
        // The class match is exact, so subclasses are left alone, and the calling task is skipped.
        // cancel(true) is called on each match, but this method does not remove the cancelled
        // tasks from the list.
        if ((other != task) && (other.getClass().equals(taskClass)))
        {
          other.cancel(true);
          cancelledTasks.add(other);
        }
      }
      return;
    }
  }
  
  final void register(BackgroundExecutor<?, ?, ?> task)
  {
    synchronized (this.pending)
    {
      this.pending.add(task);
      return;
    }
  }
  
  final void unregister(BackgroundExecutor<?, ?, ?> task)
  {
    synchronized (this.pending)
    {
      this.pending.remove(task);
      return;
    }
  }
}
