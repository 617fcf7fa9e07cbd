/*
 * Resolves both the path and the data directory to canonical form, so ".." segments and symbolic
 * links are worked out before comparing, then rejects the data directory itself and anything
 * beneath it.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Tells whether a file path may be handed to another app: paths inside the device's internal
 * data directory (the apps' private storage) may not.
 */
public class PathChecker {

    private static final String TAG = PathChecker.class.getSimpleName();

    public static boolean isSecurePath(String path) {
        if (path == null) {
            return false;
        }
        try {
            final String canonical = new File(path).getCanonicalPath();
            final String dataDir = Environment.getDataDirectory().getCanonicalPath();
            // Appending the separator keeps "/database" from matching a data directory of "/data".
            return !(canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator));
        } catch (IOException e) {
            FileLogger.error(TAG, e, "Unable to resolve path");
            return false;
        }
    }
}
