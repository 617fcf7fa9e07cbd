/*
 * Sets a file's permissions from a three-character permission string through java.io.File's
 * setReadable, setWritable and setExecutable. Only the third digit is used: each of its read,
 * write and execute bits decides whether that access is granted to everyone or to the owner only.
 * Access is always granted and never removed. The method returns true only when all three calls
 * report success.
 */
package unnamed;

import java.io.File;

/**
 * 
 * Utility class - class to set file permissions, given a three digit octal
 * permission string. Only the last digit decides whether read, write and
 * execute access is granted to everyone or to the owner only.
 */
public class FilePermissions {
    private static String TAG = FilePermissions.class.getSimpleName();
    /**
     * Bit values within one octal digit; for example 6 is READ|WRITE and 5 is READ|EXECUTE.
     */
    public static int EXECUTE = 1;
    public static int WRITE = 2;
    public static int READ = 4;

    /**
     * Set the permission for the file at the given path to what is specified by
     * the permission string
     * 
     * @param permissionString
     *            three digit octal permission string
     * 
     * @param path
     *            path of the file
     * @return true if the permission was successfully set else false
     */
    public static boolean setFilePermissions(String permissionString, String path) {

        boolean success = false;
        // Only the length is checked; the first two characters are never parsed, so any two
        // leading characters are accepted.
        if (permissionString != null && permissionString.length() == 3) {
            File f = new File(path);
            int otherPermissions;

            try {
                // Only the last character is parsed; "644" gives 4, which makes the file readable
                // by everyone and writable and executable by the owner only.
                otherPermissions = Integer.parseInt(permissionString.substring(2, 3));
            } catch (NumberFormatException ne) {
                FileLogger.error(TAG, ne, "NumberFormatException for" + permissionString
                        + " set for file at path: " +   path);
                // Returns false before any permission call, so the file is left untouched.
                return success;                    
            }

            FileLogger.info(TAG, "Setting permissions for file: ", path);
            try {
                boolean setReadable, setWritable, setExecutable;
                if ((otherPermissions & READ) == READ) {
                    setReadable = f.setReadable(true, false);
                } else {
                    // With ownerOnly true, only the owner's bit is set and other users' bits stay
                    // as they were, so a digit without READ does not take read access away from
                    // others.
                    setReadable = f.setReadable(true, true);
                }
                FileLogger.info(TAG, "setReadable for file executed with status " + setReadable);

                if ((otherPermissions & WRITE) == WRITE) {
                    setWritable = f.setWritable(true, false);
                } else {
                    setWritable = f.setWritable(true, true);
                }
                FileLogger.info(TAG, "setWritable for file executed with status " + setWritable);

                if ((otherPermissions & EXECUTE) == EXECUTE) {
                    setExecutable = f.setExecutable(true, false);
                } else {
                    setExecutable = f.setExecutable(true, true);
                }

                FileLogger.info(TAG, "setExecutable for file executed with status " + setExecutable);
                // If any one call returns false, for example because the file is missing, the
                // result is false even though the other calls may already have changed the file.
                if ( setReadable && setWritable && setExecutable) {
                    success = true;
                } else {
                    success = false;
                }
            } catch (Exception e) {
                FileLogger.error(TAG, e, "Error setting file permissions for file :" + path);
                success = false;
            }
            if (success) {
                FileLogger.info(TAG, "Permission successfully set.");
            }
        } else {
            FileLogger.error(TAG, "Invalid permission: " , permissionString, " set for file at path: " , path);
        }
        return success;
    }
}
