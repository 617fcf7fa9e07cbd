// Stand-in for the RootTools library (not served by the registries).
package com.stericson.RootTools;

import java.io.File;

/**
 * Stand-in for the RootTools library (not served by the registries): only the call the app makes.
 * Root is taken as available when an "su" binary is found on the path or in the usual system
 * folders.
 */
public final class RootTools {

    private static final String[] SYSTEM_DIRS = {"/sbin/", "/system/bin/", "/system/xbin/", "/system/sbin/", "/vendor/bin/"};

    private RootTools() {
    }

    public static boolean isRootAvailable() {
        final String path = System.getenv("PATH");
        if (path != null) {
            for (final String dir : path.split(":")) {
                if (!dir.isEmpty() && new File(dir, "su").exists()) {
                    return true;
                }
            }
        }
        for (final String dir : SYSTEM_DIRS) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
