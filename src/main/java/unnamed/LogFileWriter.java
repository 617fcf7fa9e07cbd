package unnamed;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class LogFileWriter implements Runnable {

    private static final String TAG = LogFileWriter.class.getSimpleName();

    public static final LogEntry CLOSE_MARKER = new LogEntry(-1, "LOG_CLOSE_MARKER");

    private final AgentState backend;

    private final LinkedBlockingQueue<LogEntry> queue = new LinkedBlockingQueue<>(100);

    private volatile boolean running;

    public LogFileWriter(String logFilePath)
    {
        backend = new AgentState(logFilePath);
    }

    @Override
    public void run () {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        running = true;

        LogEntry entry = null;
        while(running){
            try {
                entry = queue.take();
                if(entry.getTimestamp() == CLOSE_MARKER.getTimestamp()){
                	flushBackend();
                	continue;//finish up and then close on stop
                }
            } catch (InterruptedException e) {
                // Thread interrupted unexpectedly, ignore
                Log.e(TAG, "Unexpected interruption", e);
            }

            if(entry != null){
                backend.write(entry);
            }
        }

        //possibly a full queue that is being closed
        while((entry = queue.poll()) != null){
        	if(entry.getTimestamp() == CLOSE_MARKER.getTimestamp()){
            	flushBackend();
            	continue;//finish up and then close on stop
        	}
            backend.write(entry);
        }

        backend.close();
    }

    public void enqueue(final LogEntry entry) {
        final boolean interrupted = Thread.currentThread().isInterrupted();
	    /* The thread performing the enqueue might be on interrupted state.
	     * In this case, any enqueue (e.g. on request) would fail, not queueing anything or raising the InterruptedException.
	     * We simply remove the interrupted state from the thread, since the enqueue can be fast and the
	     * user (who requested the delete) does not need to know about the thread interruption state or be notified of it.
	     * We re-interrupt the thread at the end of the call.
	     */
        if (interrupted) {
            Thread.interrupted(); //clear interrupted state.
        }
        // 1000 means logging is turned off
        if (FileLogger.getLogLevel() != 1000) {
            try {
                queue.put(entry);
            } catch (InterruptedException e) {
                // Thread interrupted unexpectedly, ignore.
                Log.e(TAG, "Unexpected interruption", e);
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();//put back into interrupted state
        }
    }

    public void stop() { running = false;}

    public void requestClose(){
        try {
        	queue.put(CLOSE_MARKER);
        } catch (InterruptedException e) {
            // Thread interrupted unexpectedly, ignore.
            Log.e(TAG, "Unexpected interruption", e);
        }
    }

    public void flushBackend() {
        backend.flush();
    }
}
