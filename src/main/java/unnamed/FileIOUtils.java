/*
 * Routes both writers through openForWrite, which creates missing parent folders and then creates
 * or truncates the target file. If the folders cannot be made, the caller gets an IOException
 * before any byte is written.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes streams and byte arrays to files, creating the parent folders.
 */
public class FileIOUtils {

    /**
     * Copies the whole stream and closes it.
     */
    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = openForWrite(file);
        try {
            // Copies in 8 KiB chunks; read returns -1 only at the end of the stream.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The input is closed quietly, so its error cannot hide one from the copy; out.close
            // can still throw.
            StreamUtils.closeQuietly(in);
            out.close();
        }
    }

    public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
        OutputStream out = openForWrite(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static OutputStream openForWrite(File file) throws IOException {
        File parent = file.getParentFile();
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Not in append mode, so any existing content is replaced.
        return new FileOutputStream(file);
    }
}
