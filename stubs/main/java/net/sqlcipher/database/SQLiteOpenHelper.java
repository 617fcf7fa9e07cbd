/*
 * Stand-in for the SQLCipher library (net.sqlcipher), whose native code does not load on the
 * JVM. It stores without encryption: the database is the platform's SQLite file and the
 * password is not used.
 */
package net.sqlcipher.database;

import android.content.Context;

/** Opens, creates and upgrades a database through android.database.sqlite.SQLiteOpenHelper. */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version, final SQLiteDatabaseHook hook) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name,
                SQLiteDatabase.adapt(factory), version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                // SQLCipher runs the hook around keying the connection, before create or upgrade.
                if (hook != null) {
                    hook.preKey(new SQLiteDatabase(db));
                    // Nothing happens between preKey and postKey here, and each call gets its own
                    // wrapper; SQLCipher applies the key in between.
                    hook.postKey(new SQLiteDatabase(db));
                }
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion,
                    int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(new SQLiteDatabase(db));
            }
        };
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        // The password is ignored and the file is opened as plain SQLite, unlike SQLCipher, which
        // keys the database with it.
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        // The password is ignored here as well; SQLCipher would key the connection with it.
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }
}
