/*
 * Static helpers used by the policy parsing: building a setter name from a field name, reading a
 * file under the app's files directory and decrypting it into a string or a stream, and reading a
 * boolean with a fallback. Both decrypt methods choose between the same two paths. With encryption
 * info the file is decrypted through a streaming decryptor; without it the whole file is read and
 * passed to the default cipher helper.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

import android.content.Context;

import com.zalrenex.secure.EncryptionInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import unnamed.AesCipherUtils;
import unnamed.DecryptingInputStream;
import unnamed.FileLogger;
import unnamed.FileUtils;
import unnamed.StreamUtils;

public class MaaS360AppPolicyUtils {

    private static final String TAG = MaaS360AppPolicyUtils.class.getSimpleName();

    /**
     * Only the first character is upper-cased, so "policyName" gives "setPolicyName". An empty
     * name throws StringIndexOutOfBoundsException.
     */
    public static final String getSetterName(String fieldName) {
        return "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    }

    /**
     * filePath is taken relative to the app's private files directory, and the decrypted text is
     * returned whole.
     */
    public static String decryptAndGetFileData(Context context, String filePath,
            EncryptionInfo encryptionInfo)
            throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final File baseDir = context.getFilesDir();
        final File sourceFile = new File(baseDir, filePath);
        String fileContents = null;
        // Read the file
        if (encryptionInfo != null) {
            DecryptingInputStream in = new DecryptingInputStream(new FileInputStream(sourceFile),
                    encryptionInfo);
            fileContents = StreamUtils.readToString(in);
            StreamUtils.closeQuietly(in);
        } else {
            String encContents = FileUtils.readFileContent(sourceFile);
            fileContents = AesCipherUtils.decryptDefault(encContents);
        }
        return fileContents;
    }

    /**
     * Returns an open stream that the caller must close. Without encryption info the whole file is
     * decrypted into memory first and exposed as its UTF-8 bytes.
     */
    public static InputStream decryptAndGetFileStream(Context context, String filePath,
            EncryptionInfo encryptionInfo)
            throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final File baseDir = context.getFilesDir();
        final File sourceFile = new File(baseDir, filePath);
        InputStream in = null;
        // Read the file
        if (encryptionInfo != null) {
            in = new DecryptingInputStream(new FileInputStream(sourceFile),
                    encryptionInfo);
        } else {
            String encContents = FileUtils.readFileContent(sourceFile);
            String fileContents = AesCipherUtils.decryptDefault(encContents);
            in = new ByteArrayInputStream(fileContents.getBytes("UTF8"));
        }
        return in;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1" yields
     * false rather than defaultValue. defaultValue is returned only for a null status.
     */
    public static boolean getBoolValue(String status, boolean defaultValue) {
        boolean value = defaultValue;
        if (status != null) {
            try {
                value = Boolean.parseBoolean(status);
            } catch (Exception e) {
                FileLogger.error(TAG, e, "unable to convert boolean");
            }
        }
        return value;
    }
}
