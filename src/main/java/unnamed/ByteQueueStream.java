/*
 * Extends ByteArrayOutputStream so a writer can read the filled bytes in place and then drop a
 * consumed prefix, keeping the rest for the next write.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A {@link ByteArrayOutputStream} that exposes its internal
 * buffer and can drop bytes from its start.
 */
public class ByteQueueStream extends ByteArrayOutputStream {
    /**
     * Get a reference to the internal buffer.
     * This function is synchronized on <tt>this</tt>.
     *
     * @return the underlying byte buffer.
     */
    public synchronized byte[] getBuffer() {
        // The array may be longer than size(); only the first size() bytes hold data.
        return buf;
    }

    /**
     * Discard the first <tt>length</tt> bytes of the
     * buffer by moving the remaining bytes forward.
     * This function is synchronized on <tt>this</tt>.
     *
     * @param length the number of bytes to discard/remove.
     */
    public synchronized void discardPrefix(int length) {
        if (length != 0) {
            // Example: with count 10 and length 4, bytes 4..9 move to 0..5 and count becomes 6.
            for (int index = length; index < count; index++) {
                buf[index - length] = buf[index];
            }

            count -= length;
        }
    }
}
