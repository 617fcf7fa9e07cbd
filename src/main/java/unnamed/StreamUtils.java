/*
 * Drains an InputStream into memory in 4096-byte chunks and decodes the whole byte sequence as
 * UTF-8. readString does the same but always closes the stream afterwards, even when reading
 * throws. closeQuietly ignores a null argument and swallows close failures.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams to text (UTF-8) and closes them.
 */
public class StreamUtils {

    public static String readToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoding once at the end, rather than per chunk, keeps intact any multi-byte UTF-8
        // character that straddles a chunk boundary.
        return out.toString("UTF-8");
    }

    public static String readString(InputStream in) throws IOException {
        try {
            return readToString(in);
        } finally {
            // Closing in finally means the stream is released whether readToString returns or
            // throws; a close failure cannot replace the read's own exception.
            closeQuietly(in);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
