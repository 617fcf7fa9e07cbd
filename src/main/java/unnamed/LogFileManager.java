/*
 * Applies the log level from device security info to the SDK file logger and repairs log file
 * permissions once after an upgrade. applyLogLevel either resets logging or restarts it with four
 * log files under a logs directory beside the app's files directory. fixLogPermissions recreates
 * every file in a given directory by copying it to a prefixed sibling, deleting the original and
 * renaming the copy back, then records completion in SharedPreferences and sets
 * AgentState.sIsAgentUpgraded.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manages the log level and the permissions of the log files.
 */
public class LogFileManager {

    private static final String TAG = LogFileManager.class.getSimpleName();


    public static void applyLogLevel(MaaS360DeviceSecurityInfo deviceSecurityInfo) {
        final int currentLogLevel = FileLogger.getLogLevel();
        final int deviceSecurityInfoLogLevel = deviceSecurityInfo.getLogLevel();

        MaaS360Sdk maaS360Sdk;
        try {
            maaS360Sdk = MaaS360Sdk.getInstance(false);
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "SDK Not Activated yet");
            // Without an activated SDK there is no context for the log path, so nothing changes.
            return;
        }

        Context context = maaS360Sdk.getAppContext();

        FileLogger.info(TAG, "Entered handleLogLevelUpdate. currentLogLevel: "
                + currentLogLevel + "deviceSecurityInfoLogLevel: "
                + deviceSecurityInfoLogLevel);
        // For example a files directory of /data/data/pkg/files gives the prefix
        // /data/data/pkg/logs/.
        String parent = context.getFilesDir().getParentFile()
                .getAbsolutePath();

        final String logfilePathPrefix = parent + File.separator + "logs"
                + File.separator;

        // 1000 turns logging off
        if (currentLogLevel != 1000
                && deviceSecurityInfoLogLevel == 1000) {
            FileLogger.resetLogging(logfilePathPrefix);
        } else {
            FileLogger.startLogging(deviceSecurityInfoLogLevel, logfilePathPrefix
                            + "MaaS360SDK.log", logfilePathPrefix
                            + "MaaS360SDK_X.log", logfilePathPrefix
                            + "MaaS360SDK_upgrade.log", logfilePathPrefix
                            + "MaaS360SDK_data_logs.log");
        }
    }

    public static void fixLogPermissions(final int versionCode, String path, Application application) {

        final String logDirectory = path;
        boolean isPermissionMarked = false;
        final String PREF_PERMISSION_MARKED = "PERMISSION_MARKED";
        // Preferences are the private file named after the package, so the marker survives
        // restarts.
        final SharedPreferences preferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
        if (null != preferences) {
            isPermissionMarked = preferences.getBoolean(PREF_PERMISSION_MARKED, false);
        }
        FileLogger.info(TAG, " is permission marked  " + isPermissionMarked);
        // Correct the permissions of the log files once
        if (!isPermissionMarked && versionCode >= 600555000) {
            boolean fixed = true;
            FileLogger.debug(TAG, "changing permissions");
            File agentFilesDir = new File(logDirectory);
            // Owner-only read and execute on the directory; listFiles may return null, which is
            // treated as no files.
            agentFilesDir.setReadable(true, true);
            agentFilesDir.setExecutable(true, true);
            // changing permission for all logFiles under logs directory
            File[] listFiles = agentFilesDir.listFiles();
            for (File tempFile : listFiles != null ? listFiles : new File[0]) {
                fixed = recreateLogFile(tempFile);
            }
            // The marker is written with commit, which writes synchronously before returning.
            if (fixed) {
                AgentState.sIsAgentUpgraded = true;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(PREF_PERMISSION_MARKED, true);
                editor.commit();
            }
        } else if (isPermissionMarked) {
            AgentState.sIsAgentUpgraded = true;
        }
    }

    /**
     * Copies the file to a sibling named MaaS360Log_ plus the old name, then renames it back over
     * the deleted original; true only if both copy and rename succeed.
     */
    private static boolean recreateLogFile(File oldFile) {

        String oldFileName = oldFile.getName();
        String LOG_FILE_NAME = "MaaS360Log_";
        String newFileName = LOG_FILE_NAME + oldFileName;
        String newFilePath = oldFile.getAbsolutePath().replace(oldFileName,
                newFileName);
        File newFile = new File(newFilePath);

        newFile.setReadable(true, true);

        boolean recreated = false;

        try {
            recreated = copyLogFile(oldFile, newFile);
            if (recreated) {
                recreated = newFile.renameTo(oldFile);

            }
        } catch (Exception e) {
            FileLogger.error(TAG, e, " Exception while recreating log files ");
        }
        return recreated;
    }

    /**
     * Returns true only when the copy finished and the source was deleted, which recreateLogFile
     * needs before it can rename the copy into place.
     */
    private static boolean copyLogFile(File source, File destination) {
        InputStream in = null;
        OutputStream out = null;
        boolean deleted = false;
        try {
            // remove a stale destination file
            if (destination.exists()) {
                FileLogger.debug(TAG, "deleting new file is it exists");
                destination.delete();
            }

            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            copyStream(in, out);
            out.flush();
            out.close();
            in.close();
            deleted = source.delete();
        } catch (Exception e) {
            FileLogger.error(TAG, e, " Exception while recreating log files ");
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
                if (null != in) {
                    in.close();
                }

            } catch (IOException ee) {
                FileLogger.error(TAG, ee, " Exception while closing streams ");
            }

        }

        return deleted;
    }

    private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; partial reads write only the bytes
        // read.
        final byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
}
