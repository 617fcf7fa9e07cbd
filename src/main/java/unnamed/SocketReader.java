package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SocketReader {

    private final NioService bufferPool;
    /**
     * Bytes left unconsumed by the previous read. A private copy is needed because the pool buffer
     * is cleared on every readInto.
     */
    private ByteBuffer pending;

    public SocketReader(NioService bufferPool) {
        this.bufferPool = bufferPool;
    }

    /**
     * Read some bytes from {@code channel} into the buffer.  You can fetch the
     * buffer with {@link #acquireBuffer()}.
     *
     * <p>If there is any pending data that was saved in {@link #saveRemaining()}
     * in the previous call to this method, then that will be copied into the
     * beginning of the buffer.  Then it reads once from {@code channel}
     * into the rest of the buffer.</p>
     *
     * <p>Returns the number of bytes available to read from the read buffer.
     *
     * @return The number of bytes available to read from the read buffer
     * @throws EOFException If we reach the end of the channel's read data and the buffer is empty
     */
    public int readInto(SocketChannel channel) throws IOException {
        // The buffer comes from the pool and is reused. Calling clear and flip through Buffer
        // keeps the calls working on runtimes where ByteBuffer does not override them. Pending
        // bytes must fit in the buffer, or put throws BufferOverflowException.
        ByteBuffer buf = acquireBuffer();
        ((Buffer) buf).clear();
        if (pending != null) {
            buf.put(pending);
            pending = null;
        }
        if (buf.hasRemaining()) {
            // End of stream only throws when nothing was buffered. Saved pending bytes are still
            // returned, and the next call throws.
            if (channel.read(buf) < 0) {
                if (buf.position()==0) {
                    throw new EOFException("End of Channel READ reached.");
                }
            }
        }
        ((Buffer) buf).flip();
        return buf.remaining();
    }

    /**
     * Save any bytes remaining in the buffer (if any).  They will be
     * prepended to the next call to {@link #readInto(SocketChannel)}.
     */
    public void saveRemaining() {
        ByteBuffer buf = acquireBuffer();
        // The copy takes the bytes between position and limit, meaning whatever the caller did not
        // consume.
        if (buf.remaining() > 0) {
            pending = NioUtils.copyBuffer(buf);
        }
    }

    public ByteBuffer acquireBuffer() {
        return bufferPool.getReadBuffer();
    }

}
