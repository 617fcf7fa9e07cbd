/*
 * Takes byte arrays to write, reporting a WriteStatus, and Runnable tasks to enqueue.
 */
package unnamed;

/**
 * Accepts bytes to be written and tasks to be queued.
 */
public interface WriteQueue
{
    public WriteStatus write(byte[] p_bytes);

    public void enqueue(Runnable task);
}
