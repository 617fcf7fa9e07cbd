package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A writer that tries to write the buffers to a {@link SocketChannel} to completion.
 * If it can't completely be written, then it will save the position so that it can
 * be resumed at a later time.
 */
public class ByteBufferWriter {
    /**
     * null means nothing is queued. Entries before offset are already written and set to null.
     */
    private ByteBuffer[] buffers = null;

    private BufferFilter transform;

    private int offset;

    public ByteBufferWriter() {
        this(IdentityBufferFilter.INSTANCE);
    }

    public ByteBufferWriter(BufferFilter transform) {
        this.transform = transform;
    }

    public void setTransform(BufferFilter transform) {
        this.transform = transform;
    }

    public boolean isEmpty2() {
        return buffers == null;
    }

    /**
     * Wrap {@code bytes} in a buffer, and apply any outbound transformations to it.
     *
     * @throws IllegalStateException If {@link #isEmpty2()} returns {@code false}
     */
    public void enqueue(byte[] bytes) {
        if (!isEmpty2()) {
            throw new IllegalStateException("This method should only called when isEmpty() returns true");
        }
        // The transform may return null, which leaves the writer empty.
        buffers =
                transform.filter(new ByteBuffer[] {
                        ByteBuffer.wrap(bytes)
                });
        offset = 0;
        if (buffers != null) {
            advance();
        }
    }

    /**
     * Skips past fully written buffers. Once all are drained the writer resets to empty, so
     * enqueue can be called again. Empty input becomes empty immediately.
     */
    private void advance() {
        while (offset < buffers.length && !buffers[offset].hasRemaining()) {
            buffers[offset] = null;
            offset++;
        }
        if (offset >=buffers.length)
        {
            offset = 0;
            buffers = null;
        }
    }

    /**
     * Write the buffers to {@code channel}, resuming from the index
     * specified by {@code offset} if not previously completed.
     *
     * @return {@code false} if nothing could be written, {@code true} otherwise
     */
    public boolean writeTo(SocketChannel channel) throws IOException {
        if (isEmpty2()) {
            return true;
        }

        // A single gathering write starting at the first unfinished buffer. A partial write still
        // returns true, and the remainder goes out on the next call.
        long written = channel.write(buffers, offset, buffers.length - offset);
        if (written == 0) {
            return false;
        }

        advance();

        return true;
    }


}
