/*
 * Stand-in for the SQLCipher library (net.sqlcipher), whose native code does not load on the
 * JVM. It stores without encryption: every call hands on to android.database.sqlite, and the
 * key given to SQLiteOpenHelper is not used.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;

/** A database opened by {@link SQLiteOpenHelper}; hands each call on to the platform database. */
public class SQLiteDatabase {

    /** Makes the cursors of a query. */
    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
                SQLiteQuery query);
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The platform SQLite needs no native library of its own, so there is nothing to load. */
    public static void loadLibs(Context context) {
    }

    /** The platform factory that builds cursors through {@code factory}, or plain ones. */
    static android.database.sqlite.SQLiteDatabase.CursorFactory adapt(final CursorFactory factory) {
        return new android.database.sqlite.SQLiteDatabase.CursorFactory() {
            @Override
            public android.database.Cursor newCursor(android.database.sqlite.SQLiteDatabase db,
                    android.database.sqlite.SQLiteCursorDriver driver, String editTable,
                    android.database.sqlite.SQLiteQuery query) {
                SQLiteDatabase wrapped = new SQLiteDatabase(db);
                SQLiteCursorDriver cursorDriver = new SQLiteCursorDriver(driver);
                SQLiteQuery cursorQuery = new SQLiteQuery(query);
                return factory == null
                        ? new SQLiteCursor(wrapped, cursorDriver, editTable, cursorQuery)
                        : factory.newCursor(wrapped, cursorDriver, editTable, cursorQuery);
            }
        };
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /** Runs a statement such as a PRAGMA. */
    public void rawExecSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return (Cursor) db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return (Cursor) db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public String getPath() {
        return db.getPath();
    }
}
