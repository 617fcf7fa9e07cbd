/*
 * Stand-in for the SQLCipher library (net.sqlcipher), whose native code does not load on the
 * JVM. It stores without encryption.
 */
package net.sqlcipher.database;

/** Called by {@link SQLiteOpenHelper} each time it opens a connection. */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
