/*
 * Opens the app's SQLCipher database with a key taken from start-up data. When opening fails with
 * the message "not an error", it retries once. When the failure says the file is encrypted or not
 * a database, it wipes the app. getDbKey loads the key lazily through
 * ChatProviderHelper.getStartUpData and setDbKeyFromStartUp, caching it in a static field shared
 * by every instance. handleDbError decides on a wipe, and wipeAndKillProcess cancels chat
 * notifications, clears app data and ends the process, in that order.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class EncryptedChatDatabase extends MigratingOpenHelper {

  private static final String logTag = EncryptedChatDatabase.class.getSimpleName();
  private Context context;
  /**
   * Static, so one loaded key serves every instance until the process ends. While it is empty,
   * each getDbKey call tries the provider again.
   */
  private static String dbKey = null;

  public EncryptedChatDatabase(final Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    this.context = context;
  }

  public SQLiteDatabase getReadableChatDatabase() {
    int retry = 0;

    // At most two attempts. Each "not an error" failure sleeps one second and retries, so two such
    // failures in a row leave the loop and return null. Any other RuntimeException goes to
    // handleDbError first and is then rethrown to the caller.
    while (retry < 2) {
      try {
        SQLiteDatabase database = getReadableDatabase(getDbKey());
        return database;
      } catch (RuntimeException e) {
        String msg = e.getMessage();
        if (!TextUtils.isEmpty(msg) && "not an error".equalsIgnoreCase(msg)) {
          FileLogger.error(logTag, "Not an error while getting database, possibly db is not ready. Will sleep for 1 second before another final attempt");
          try {
            Thread.sleep(1000);
          } catch (InterruptedException ie) {
            FileLogger.error(logTag, ie, "Sleep interrupted");
          }
          retry++;
          continue;
        }
        handleDbError(e);
        throw e;
      }
    }
    FileLogger.error(logTag, "Should never come here, expect db issues all over app");
    return null;
  }


  public SQLiteDatabase getWritableChatDatabase() {
    int retry = 0;

    // Same two-attempt rule as getReadableChatDatabase, applied to a writable handle.
    while (retry < 2) {
      try {
        SQLiteDatabase database = getWritableDatabase(getDbKey());
        return database;
      } catch (RuntimeException e) {
        String msg = e.getMessage();
        if (!TextUtils.isEmpty(msg) && "not an error".equalsIgnoreCase(msg)) {
          FileLogger.error(logTag, "Not an error while getting database, possibly db is not ready. Will sleep for 1 second before another final attempt");
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e2) {
            FileLogger.error(logTag, e2, "Sleep interrupted");
          }
          retry++;
          continue;
        }
        handleDbError(e);
        throw e;
      }
    }
    FileLogger.error(logTag, "Should never come here, expect db issues all over app");

    return null;
  }

  public String getDbKey() {
    // Loads only while the cached key is empty. A null map from the provider, a missing key or an
    // empty value makes setDbKeyFromStartUp throw; that is caught here and turns into a null
    // return.
    if (TextUtils.isEmpty(dbKey)) {
      try {
        Map<String, String> startUpData = ChatProviderHelper.getStartUpData(context);
        // The boolean result is not read here, so the placeholder constant is cached and returned
        // like any other non-empty key.
        setDbKeyFromStartUp(startUpData);
      } catch (Exception e) {
        FileLogger.debug(logTag, e);
        return null;
      }
    }
    return dbKey;
  }

  /**
   * Sets the dbKey from the start up data.
   *
   * return {@code true} if a usable key was received and {@code false} otherwise
   */
  public static boolean setDbKeyFromStartUp(Map<String, String> startUpData) {
    boolean result = true;

    if (startUpData == null || startUpData.size() == 0) {
      FileLogger.error(logTag, "Start Up Data null while setting DB Key.");
      throw new IllegalStateException("Empty start up data");
    }

    // Assigned before validation, so an empty or missing value replaces any previously cached key.
    dbKey = startUpData.get("SECURE_DB_KEY");
    if (TextUtils.isEmpty(dbKey)) {
      throw new IllegalStateException("Empty dbkey");
    }

    if ("empty_secure_db_key".equals(dbKey)) {
      FileLogger.error(logTag, "Empty key constant received from Maas ");
      result = false;
    }

    return result;
  }


  /**
   * @return Whether or not the state is bad and db should be wiped
   */
  public static boolean shouldWipeData(Map<String, String> startUpData) {
    // Wipes only for a non-empty map whose SECURE_DB_KEY equals the placeholder constant. A map
    // without that key gives null, which does not match, so nothing is wiped.
    boolean shouldWipe = true;
    if (startUpData == null || startUpData.size() == 0) {
      FileLogger.error(logTag, "Start Up Data null. Not Wiping.");
      shouldWipe = false;
    } else if (!"empty_secure_db_key".equals(startUpData.get("SECURE_DB_KEY"))) {
      shouldWipe = false;
    }
    return shouldWipe;
  }

  public void handleDbError(RuntimeException e) {
    FileLogger.error(logTag, "exception while getting database " + e);
    String msg = e.getMessage();
    // Matching is by substring, so a longer message that contains this text also triggers the
    // wipe.
    if (!TextUtils.isEmpty(msg) && msg.contains("file is encrypted or is not a database")) {
      wipeAndKillProcess();
    } else {
      FileLogger.warn(logTag, "Error message does not satisfy criteria for wipe");
    }
  }

  public void wipeAndKillProcess() {
    NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationTracker.cancelAllTagged(manager, "CHAT");
    IntentRouter.clearAppData(context.getApplicationContext());
    FileLogger.error(logTag, "Process kill requested");
    // Ending the process comes last so that notifications are cancelled and data cleared before it
    // stops.
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
