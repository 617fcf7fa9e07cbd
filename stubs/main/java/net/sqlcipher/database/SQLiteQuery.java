/*
 * Stand-in for the SQLCipher library (net.sqlcipher), whose native code does not load on the
 * JVM. It stores without encryption.
 */
package net.sqlcipher.database;

/** A compiled query; holds the platform's query, which fills the cursor. */
public final class SQLiteQuery {
    final android.database.sqlite.SQLiteQuery query;

    SQLiteQuery(android.database.sqlite.SQLiteQuery query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
