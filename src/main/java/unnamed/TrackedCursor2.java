/*
 * SQLCipher cursor that records, at construction, a stack trace inside a
 * DatabaseObjectNotClosedException, so subclasses can report where a cursor that was never closed
 * was opened. It also keeps its own extras Bundle instead of the base class's.
 */
package unnamed;

import android.os.Bundle;

import net.sqlcipher.database.DatabaseObjectNotClosedException;
import net.sqlcipher.database.SQLiteCursor;
import net.sqlcipher.database.SQLiteCursorDriver;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQuery;

public class TrackedCursor2 extends SQLiteCursor {

    private Throwable creationStackTrace;
    private Bundle extras;
    private SQLiteQuery query;
    private String sql;

    public TrackedCursor2(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(db, driver, editTable, query);
        // Bundle.EMPTY is a shared constant, so callers should replace it through setExtras rather
        // than put values into the returned bundle.
        extras = Bundle.EMPTY;
        creationStackTrace = (new DatabaseObjectNotClosedException()).fillInStackTrace();
        this.query = query;
        // getSql returns editTable, not the SQL text; the query text is available through
        // getQueryString.
        sql = editTable;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    protected StackTraceElement[] getCreationStackTrace() {
        // Returns null when no trace was recorded rather than throwing.
        return creationStackTrace != null ? creationStackTrace.getStackTrace() : null;
    }

    protected String getSql() {
        return sql;
    }

    protected String getQueryString() {
        return query.toString();
    }

}
