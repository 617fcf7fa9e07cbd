/*
 * Base SQLCipher open helper that attaches a CipherMigrationHook to every database it opens and
 * keeps one map per process from database name to migrated flag. The first constructor call loads
 * that map from shared preferences. The hook then calls isMigrated before running cipher_migrate
 * and markMigrated after it, and markMigrated writes to both the map and the preferences. All
 * access to the map is synchronized on the class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase.CursorFactory;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Open helper that runs the SQLCipher migration once per database, using a
 * PRAGMA kdf_iter value of 4000, and remembers migrated databases in shared
 * preferences.
 *
 * Subclass from this when you are trying to upgrade from using an old default value of kdf_iter.
 */
public abstract class MigratingOpenHelper extends SQLiteOpenHelper {
    static final String TAG = MigratingOpenHelper.class.getSimpleName();
    /**
     * Preference entries are keyed by database name with boolean values; changing this file name
     * loses the record, and migration would run again on existing databases.
     */
    private static final String PREFERENCES_FILENAME = "com.zalrenex.maas360.android.sqlcipher.database.SQLiteDatabaseHook";
    private final String databaseName;
    private final int version;
    private final CursorFactory cursorFactory;
    private final Context context;
    /**
     * Stays null until the first constructor call; isMigrated and markMigrated assume it has been
     * loaded.
     */
    private static HashMap<String, Boolean> migratedDatabases = null;

    public MigratingOpenHelper(final Context context, final String name,
            final CursorFactory factory, final int version) {
        // The hook is created before this object's fields are set and keeps its own copy of the
        // context and name.
        super(context, name, factory, version, new CipherMigrationHook(context, name));
        this.databaseName = name;
        this.context = context;
        this.cursorFactory = factory;
        this.version = version;
        loadMigrationState(context);
    }

    private static synchronized void loadMigrationState(final Context context) {
        // Loads only once per process; later constructors, even with other contexts, reuse the
        // same map.
        if (null == migratedDatabases) {
            migratedDatabases = new HashMap<String, Boolean>();
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
            Map<String, ?> map = prefs.getAll();
            for (String key : map.keySet()) {
                // The cast assumes every entry is a Boolean, which holds for entries written by
                // markMigrated; any other value type would throw ClassCastException.
                migratedDatabases.put(key, (Boolean) map.get(key));
            }
        }
    }

    static synchronized boolean isMigrated(final Context context, String name) {
        Boolean result = migratedDatabases.get(name);
        // A missing entry and false both mean the database is not yet recorded as migrated.
        if (null == result || result.equals(Boolean.FALSE)) {
            // If the database file does not exist yet, it will be created under the current
            // settings, so it is recorded as migrated without running cipher_migrate; on a fresh
            // install this returns true.
            if (!context.getDatabasePath(name).exists()) {
                FileLogger.debug(TAG, "DB doesn't exist so marking as already migrated: ", name);
                result = Boolean.TRUE;
                markMigrated(context, name);
            } else {
                result = Boolean.FALSE;
            }
        }
        return result;
    }

    static synchronized void markMigrated(final Context context, String name) {
        // commit() writes synchronously on the calling thread and its result is ignored; the
        // in-memory map is updated even if the write fails.
        context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(name, true)
                .commit();
        migratedDatabases.put(name, Boolean.TRUE);
    }
}
