/*
 * Tracks the lifetime of database cursors to expose leaks: the shared factory makes a
 * TrackedCursor for every query, and each one records its opening thread and time and registers a
 * weak reference to itself in a static list. Closing removes that entry; a finalizer that still
 * finds it counts the cursor as leaked and logs its details. All counters and the list are guarded
 * by locking the list, and dumpOpenCursors reports them together with every cursor still open.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.FastDateFormat;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteCursorDriver;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQuery;

/**
 * A cursor that tracks cursor use.
 */
public class TrackedCursor extends TrackedCursor2 {

    private static final String logTag = TrackedCursor.class.getSimpleName();

    /**
     * Holds weak references so tracking never keeps a cursor alive; entries are removed by
     * identity of each cursor's own selfRef.
     */
    private static final List<WeakReference<TrackedCursor>> openedCursors;
    private static long totalCreated;
    private static long totalClosed;
    private static long closedByFinalizer;
    /**
     * Highest list size seen at creation; closing cursors never lowers it, so three open and then
     * one closed still reads 3.
     */
    private static long maxOpen;

    static {
        openedCursors = new ArrayList<WeakReference<TrackedCursor>>();
    }

    private static final SQLiteDatabase.CursorFactory FACTORY = new SQLiteDatabase.CursorFactory() {
        @Override
        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
                                SQLiteQuery query) {
            return new TrackedCursor(db, masterQuery, editTable, query);
        }
    };

    /**
     * FastDateFormat is thread-safe, so one shared instance serves every cursor's toString.
     */
    private static final FastDateFormat timeFormat = FastDateFormat.getInstance("MM-dd-yyyy HH:mm:ss.SSS", Locale.US);

    private final String openedByThread;
    private final WeakReference<TrackedCursor> selfRef;
    private final long openedAt;

    public TrackedCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(db, driver, editTable, query);
        openedByThread = captureThreadInfo();
        // The same reference object is stored here and later removed, since WeakReference does not
        // override equals and removal matches by identity.
        selfRef = new WeakReference<TrackedCursor>(this);
        openedAt = System.currentTimeMillis();

        synchronized (openedCursors) {
            ++totalCreated;
            openedCursors.add(selfRef);
            maxOpen = Math.max(maxOpen, openedCursors.size());
        }
    }

    /**
     * Gives text such as "main" prio=5 tid=1 for the thread that created the cursor.
     */
    private String captureThreadInfo() {
        Thread t = Thread.currentThread();
        StringBuffer buffer = new StringBuffer();
        buffer.append("\"").append(t.getName()).append("\"").append(" prio=")
                .append(t.getPriority()).append(" tid=").append(t.getId());
        return buffer.toString();
    }

    @Override
    public void close() {
        synchronized (openedCursors) {
            // remove returns false on a second close, so totalClosed counts each cursor once and
            // the finalizer will not report it.
            if (openedCursors.remove(selfRef)) {
                ++totalClosed;
            }
        }
        super.close();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Cursor ").append(super.toString()).append("\n");
        buffer.append("Opened by thread: ").append(openedByThread).append("\n");
        buffer.append("Opened at: ").append(timeFormat.format(openedAt)).append("\n");

        buffer.append("Path: ").append(getDatabase().getPath()).append("\n");
        buffer.append("Table name: ").append(getSql()).append("\n");

        buffer.append("Query: ").append(getQueryString()).append("\n");
        StackTraceElement[] stackTrace = getCreationStackTrace();
        if (stackTrace != null) {
            for (StackTraceElement e : stackTrace) {
                buffer.append("at ").append(e.toString()).append("\n");
            }
        }

        return buffer.toString();
    }

    @Override
    protected void finalize() {
        try {
            synchronized (openedCursors) {
                // The weak reference is already cleared by now, but selfRef is still the same
                // object, so removal still matches.
                if (openedCursors.remove(selfRef)) {
                    ++closedByFinalizer;

                    FileLogger.error(logTag,
                                     "WARNING: Finalizer has been called but cursor has not been closed, check for cursor leaks");
                    FileLogger.error(logTag, toString());
                }
            }
        } finally {
            // super.finalize runs in finally so the parent's cleanup happens even if logging
            // throws.
            super.finalize();
        }
    }

    public static SQLiteDatabase.CursorFactory getFactory() {
        return FACTORY;
    }

    public static String dumpOpenCursors() {
        synchronized (openedCursors) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Cursors created: ").append(totalCreated).append("\n");
            buffer.append("Cursors closed: ").append(totalClosed).append("\n");
            buffer.append("Cursors closed in a finalizer: ").append(closedByFinalizer).append("\n");
            buffer.append("Cursors currently open: ").append(openedCursors.size()).append("\n");
            buffer.append("Maximum cursors open at one time: ").append(maxOpen).append("\n\n");
            for (WeakReference<TrackedCursor> cursorRef : openedCursors) {
                TrackedCursor cursor = cursorRef.get();
                // A cursor already collected but not yet finalized has a cleared reference and is
                // skipped.
                if (cursor != null) {
                    buffer.append(cursor.toString()).append("\n");
                }
            }
            return buffer.toString();
        }
    }

}
