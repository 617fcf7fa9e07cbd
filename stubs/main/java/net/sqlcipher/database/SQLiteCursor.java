/*
 * Stand-in for the SQLCipher library (net.sqlcipher), whose native code does not load on the
 * JVM. It stores without encryption: this is the platform's SQLiteCursor.
 */
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

/** A cursor over the result of a query, read through android.database.sqlite.SQLiteCursor. */
public class SQLiteCursor extends android.database.sqlite.SQLiteCursor implements Cursor {

    public SQLiteCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
            SQLiteQuery query) {
        // The db argument is not used; the platform cursor reaches its database through query.
        super(driver.driver, editTable, query.query);
    }
}
