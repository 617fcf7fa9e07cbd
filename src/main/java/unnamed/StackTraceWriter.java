/*
 * Writes diagnostic dumps into a "logs" folder beside the app's files directory: a crash report
 * for an uncaught exception and an on-demand snapshot of running threads. Both build one text
 * block with a timestamp, every thread's stack from getAllThreadStackTraces and the list of open
 * cursors, then write it out in one call. Both are static synchronized on this class, so dumps
 * never interleave and the shared date format is used by one thread at a time.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class StackTraceWriter {

    private static final String TAG = StackTraceWriter.class.getSimpleName();

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized methods below,
     * which share the class lock.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");

    /**
     * Writes out to 'crash_stack_traces.txt' a stack trace of app
     * @param thread the crashed thread
     * @param e the cause of the crash
     * @param context, the application context
     */
    public static synchronized void saveCrashStackTrace(Thread thread, Throwable e, Context context) {
        // Any exception while building or writing the report is logged and swallowed, so the
        // caller is never interrupted by a failure here.
        try {
            FileLogger.debug(TAG, "start collecting crash");
            // The folder is the files directory's parent plus "logs/", e.g. a files directory
            // ".../app/files" gives ".../app/logs/".
            String logFolder = context.getFilesDir().getParentFile().getAbsolutePath() +
                    File.separator + "logs" + File.separator;
            AgentState agentState = new AgentState(logFolder + "crash_stack_traces.txt");

            StringBuffer sb = new StringBuffer();
            sb.append("-------------------------------------------\n");
            sb.append("CRASH AT: ").append(DATE_FORMAT.format(new Date())).append("\n");
            sb.append("THREAD: ").append(thread.getName()).append("\n\n");
            // Include errors during crash
            sb.append("UNCAUGHT EXCEPTION: ").append(e.toString()).append("\n");
            sb.append(FileLogger.getStackTraceString(e)).append("\n\n");
            sb.append("STACK TRACES:\n\n");
            //Include all threads during crash
            String allTraces = getAllThreadStackTraces(thread);
            // A null result from a failed collection leaves the section empty instead of printing
            // "null".
            if (!TextUtils.isEmpty(allTraces)) {
                sb.append(allTraces);
            }
            sb.append("\nOPEN CURSORS:\n").append(TrackedCursor.dumpOpenCursors());
            agentState.write(LogEntry.create(sb.toString()));
            agentState.close();
            FileLogger.debug(TAG, "finish collecting crash");
        } catch (Exception exp) {
            FileLogger.error(TAG, exp, "Failed to save crash stack trace");
        }
    }

    /**
     * Traverses all running threads of the process and attempts to generate the stack trace
     * @param thread the thread passed in from client (optional)
     * @return the string value of the stack traces for all running threads for that process
     */
    private static String getAllThreadStackTraces(Thread thread) {
        // Each thread gets a header with name, priority, id and state, then group and
        // alive/interrupted flags, then one "at" line per frame and a blank line; e.g. a header
        // like "main" prio=5 tid=1 RUNNABLE.
        try {
            StringBuffer allTracesBuffer = new StringBuffer();
            @SuppressWarnings("rawtypes")
            Map map = Thread.getAllStackTraces();
            if (map != null) {
                @SuppressWarnings("unchecked")
                Set<Map.Entry<Thread, StackTraceElement[]>> set = map.entrySet();
                for (Map.Entry<Thread, StackTraceElement[]> entry : set) {
                    Thread traceThread = entry.getKey();
                    StackTraceElement[] traceElement = entry.getValue();
                    if (traceThread != null) {
                        // Threads are compared by identity; with a null thread, as in the running
                        // snapshot, no entry is tagged CRASHED.
                        allTracesBuffer.append("\"").append(traceThread.getName()).append("\"")
                                .append(" prio=").append(traceThread.getPriority())
                                .append(" tid=").append(traceThread.getId()).append(" ")
                                .append(traceThread.getState())
                                .append(thread != null && thread == traceThread ? " CRASHED\n" : "\n")
                                .append(" | group=").append(traceThread.getThreadGroup()).append("\n")
                                .append(" | alive=").append(traceThread.isAlive())
                                .append(" interrupted=").append(traceThread.isInterrupted()).append("\n");
                    }
                    if (traceElement != null) {
                        for (StackTraceElement element : traceElement) {
                            allTracesBuffer.append("at ").append(element.toString()).append("\n");
                        }
                    }
                    allTracesBuffer.append("\n");
                }
            }
            return allTracesBuffer.toString();
        } catch (Exception exception) {
            FileLogger.error(TAG, exception);
        }
        // Null is returned only when collection throws; both callers treat it like an empty result
        // through TextUtils.isEmpty.
        return null;
    }

    /**
     * This will get the stack traces and write to file called running_stack_traces.txt.
     * This is useful for debugging deadlocks and to see what all threads are running inside the secure chat process.
     * @param context, Application context
     * @return true if the stack traces were written to the file, else false
     */
    public static synchronized boolean saveRunningStackTrace(Context context) {
        FileWriter fileWriter;
        try {
            FileLogger.debug(TAG, "start collecting running traces");
            String logFolder = context.getFilesDir().getParentFile().getAbsolutePath() +
                    File.separator + "logs" + File.separator;
            File traceFile = new File(logFolder, "running_stack_traces.txt");
            // FileWriter on a File truncates it, so each snapshot replaces the previous file
            // instead of appending.
            fileWriter = new FileWriter(traceFile);

            StringBuffer sb = new StringBuffer();

            //we may not be able to look up the running activities.
            Stack<WeakReference<Activity>> activityStack = ActivityTracker.getInstance().getActivityStack();
            // Activities are held weakly, so cleared references are skipped below.
            if (activityStack != null && !activityStack.isEmpty()) {
                sb.append("-------------------------------------------\n");
                sb.append("RUNNING ACTIVITIES: \n\n");
                for (WeakReference<Activity> activity : activityStack) {
                    // Each live activity is inserted at the start of the buffer; the stack
                    // iterates bottom to top, so the most recently pushed one ends up first.
                    if (activity.get() != null) {
                        //most recent appears at the top
                        sb.insert(0, activity.get().toString() + "\n");
                    }
                }
            }

            sb.append("\n-------------------------------------------\n");
            sb.append("TRACES AT: ").append(DATE_FORMAT.format(new Date())).append("\n");
            sb.append("RUNNING TRACES:\n\n");

            // Null here means no thread is tagged CRASHED.
            String allTraces = getAllThreadStackTraces(null);
            if (!TextUtils.isEmpty(allTraces)) {
                sb.append(allTraces);
            }
            sb.append("\nOPEN CURSORS:\n").append(TrackedCursor.dumpOpenCursors());
            fileWriter.write(sb.toString());
            fileWriter.flush();
            fileWriter.close();
            // Permissions are applied only after the writer is closed, using the mode string
            // "775".
            FilePermissions.setFilePermissions("775", traceFile.getAbsolutePath());
            FileLogger.debug(TAG, "finish collecting running traces");

            // True only when every step above finished; any exception gives false instead.
            return true;
        } catch (Exception exp) {
            FileLogger.error(TAG, exp, "Failed to save running stack trace");
        }
        return false;
    }

}
