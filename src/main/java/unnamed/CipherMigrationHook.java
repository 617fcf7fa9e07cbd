package unnamed;

import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

class CipherMigrationHook implements SQLiteDatabaseHook {
    private final Context context;
    private final String databaseName;

    public CipherMigrationHook(final Context context, final String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    @Override
    public void preKey(final SQLiteDatabase database) {
        // preKey runs before the key is applied, so this iteration count is used when deriving the
        // key for this open.
        database.rawExecSQL("PRAGMA cipher_default_kdf_iter = '4000';");
    }

    @Override
    public void postKey(final SQLiteDatabase database) {
        // isMigrated reads the map that MigratingOpenHelper's constructor loads; the hook is only
        // handed out by that constructor, so the map is loaded by the time this runs.
        if (!MigratingOpenHelper.isMigrated(context, databaseName)) {
            FileLogger.debug(MigratingOpenHelper.TAG, "postKey performing migration for db=", databaseName);
            Cursor migrationCursor = null;
            try {
                migrationCursor = database.rawQuery("PRAGMA cipher_migrate;", null);
                if (migrationCursor.moveToFirst()) {
                    FileLogger.debug(MigratingOpenHelper.TAG,  "DB migration result="
                            + migrationCursor.getString(0) + " for db=", databaseName);
                }
            } finally {
                if (null != migrationCursor) {
                    migrationCursor.close();
                }
            }
            // Recorded even if the cursor returned no row; if the query throws, this line is
            // skipped and the next open tries the migration again.
            MigratingOpenHelper.markMigrated(context, databaseName);
        }
    }
}
