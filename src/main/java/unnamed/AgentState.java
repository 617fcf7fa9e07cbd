/*
 * Opens the log file lazily on the first write, in append mode, and writes each entry as its
 * formatted time, " | ", the payload and CRLF. write, flush and close are synchronized on the
 * instance, so threads can share one writer. close drops the stream, so the next write reopens the
 * file and sets its permissions again. I/O failures never reach the caller: a failed write is
 * logged only at debug level, while flush and close failures are logged as warnings.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File backend of a log writer: appends each entry, stamped with its time, to one file.
 */
public class AgentState {

    private static final String TAG = AgentState.class.getSimpleName();

    /**
     * Set once the agent is new enough that log files are kept private to this app.
     */
    public static volatile boolean sIsAgentUpgraded;

    /**
     * Threshold for this class's own failure messages; a write error is logged only when this is
     * DEBUG or lower.
     */
    private static volatile int logLevel = Log.INFO;

    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized write.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    private final String path;

    private OutputStream out;

    public AgentState(String path) {
        this.path = path;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public synchronized void write(LogEntry entry) {
        try {
            if (out == null) {
                File file = new File(path);
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // true appends, so entries from earlier runs are kept.
                out = new FileOutputStream(file, true);
                // Applied on every open; with 770 other users get no access, while with 775 they
                // can read.
                FilePermissions.setFilePermissions(sIsAgentUpgraded ? "770" : "775", path);
            }
            // getBytes uses the platform default charset for the time prefix and the line end.
            out.write((dateFormat.format(new Date(entry.getTimestamp())) + " | ").getBytes());
            out.write(entry.getPayload());
            out.write("\r\n".getBytes());
        } catch (IOException e) {
            if (logLevel <= Log.DEBUG) {
                Log.d(TAG, "Log write failed for " + path, e);
            }
        }
    }

    public synchronized void flush() {
        try {
            if (out != null) {
                out.flush();
            }
        } catch (IOException e) {
            Log.w(TAG, "Log flush failed for " + path, e);
        }
    }

    public synchronized void close() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Log close failed for " + path, e);
        }
        // Cleared even when close failed, so a later write opens a fresh stream instead of reusing
        // a broken one.
        out = null;
    }
}
