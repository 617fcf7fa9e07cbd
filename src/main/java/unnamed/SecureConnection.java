/*
 * Adds TLS to PlainConnection through its hooks: handshake records collect in handshakeOut and
 * writeRaw sends them ahead of any application data, decode unwraps incoming records, and after
 * the handshake the connection becomes the writer's transform so filter wraps outgoing data. The
 * handshake is driven from flushHandshake and from each decode while handshaking, and ends by
 * releasing held data and calling onIdle. finishWrites sends close_notify before the socket
 * closes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * A connection that speaks TLS through an SSLEngine once its handshake is begun: at connect for an
 * outgoing connection (startHandshake), or when the channel decides so for an accepted one
 * (beginHandshake), which passes plain bytes until then. Application data written during the
 * handshake waits for its end; the end is reported through onIdle().
 */
public class SecureConnection extends PlainConnection implements BufferFilter {

    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final SSLEngine engine;
    private boolean tlsActive;
    private boolean handshaking;
    private final ByteBufferWriter handshakeWriter = new ByteBufferWriter();
    private final ByteArrayOutputStream handshakeOut = new ByteArrayOutputStream();
    /**
     * Holds decrypted bytes of one unwrap; doubled when a record does not fit and cleared after
     * each copy out.
     */
    private ByteBuffer appIn;

    public SecureConnection(NioService service, SocketChannel channel, InetSocketAddress address,
            SSLEngine engine, ChannelCallback callback, boolean outgoing) {
        super(service, channel, address, callback, outgoing);
        this.engine = engine;
        this.appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
    }

    /** Begins the handshake and sends what it has to send. */
    public void startHandshake() {
        // On a connection still connecting the records stay in handshakeOut, since flush writes
        // nothing before connected(), which then sends them.
        beginHandshake();
        flushHandshake();
    }

    /** Switches the connection to TLS; flushHandshake() then drives the handshake. */
    public void beginHandshake() {
        try {
            engine.beginHandshake();
        } catch (SSLException e) {
            throw new IllegalStateException(e);
        }
        // Set only after beginHandshake succeeded, so from the next read decode unwraps instead of
        // passing bytes through.
        tlsActive = true;
        handshaking = true;
    }

    @Override
    public void flushHandshake() {
        try {
            progressHandshake();
        } catch (IOException e) {
            fail(e);
        }
    }

    private void progressHandshake() throws IOException {
        while (handshaking) {
            switch (engine.getHandshakeStatus()) {
                case NEED_WRAP:
                    // Records are only collected here; they reach the socket through writeRaw on
                    // the next flush.
                    for (ByteBuffer out : wrap(EMPTY, true)) {
                        handshakeOut.write(out.array(), out.position(), out.remaining());
                    }
                    break;
                case NEED_TASK:
                    Runnable task;
                    // Delegated tasks run on the calling thread, blocking it until they finish.
                    while ((task = engine.getDelegatedTask()) != null) {
                        task.run();
                    }
                    break;
                case NEED_UNWRAP:
                // The engine needs the peer's records: pending handshake bytes are sent and the
                // loop returns until decode unwraps more.
                case NEED_UNWRAP_AGAIN:
                    flushWrites();
                    return;
                // FINISHED or NOT_HANDSHAKING: writer now passes application data through filter,
                // and flushWrites sends what was held, since canWriteData now allows it.
                default:
                    handshaking = false;
                    writer.setTransform(this);
                    flushWrites();
                    if (callback != null) {
                        callback.onIdle();
                    }
                    return;
            }
        }
    }

    /** Wraps src into TLS records; a handshake wrap produces at most one. */
    private List<ByteBuffer> wrap(ByteBuffer src, boolean once) throws SSLException {
        List<ByteBuffer> out = new ArrayList<ByteBuffer>();
        // With once, a single wrap call is made, as for handshake records or close_notify;
        // otherwise wrapping repeats until src is consumed. On BUFFER_OVERFLOW the output size
        // doubles and, while src still has bytes, the wrap is tried again. CLOSED fails a data
        // wrap but is accepted with once, since closeOutbound leads to it.
        int size = engine.getSession().getPacketBufferSize();
        do {
            ByteBuffer net = ByteBuffer.allocate(size);
            SSLEngineResult result = engine.wrap(src, net);
            if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                size *= 2;
                continue;
            }
            if (result.getStatus() == SSLEngineResult.Status.CLOSED && !once) {
                throw new SSLException("TLS connection closed");
            }
            net.flip();
            if (net.hasRemaining()) {
                out.add(net);
            }
            if (once) {
                break;
            }
        } while (src.hasRemaining());
        return out;
    }

    @Override
    public ByteBuffer[] filter(ByteBuffer[] buffers) {
        List<ByteBuffer> out = new ArrayList<ByteBuffer>();
        try {
            for (ByteBuffer buffer : buffers) {
                // Buffers are wrapped fully and in order; SSLException is rethrown unchecked
                // because filter declares no checked exception.
                out.addAll(wrap(buffer, false));
            }
        } catch (SSLException e) {
            throw new IllegalStateException(e);
        }
        return out.toArray(new ByteBuffer[out.size()]);
    }

    @Override
    public byte[] decode(ByteBuffer buffer) throws ChannelException {
        // Before beginHandshake, bytes pass as plain data.
        if (!tlsActive) {
            return super.decode(buffer);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            while (buffer.hasRemaining() && !inputClosed) {
                SSLEngineResult result = engine.unwrap(buffer, appIn);
                // A partial record stays in buffer, where handleRead's saveRemaining keeps it
                // until more bytes arrive.
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    break;
                } else if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    // flip then put copies the bytes already in appIn into the larger buffer
                    // before the unwrap is retried.
                    ByteBuffer larger = ByteBuffer.allocate(appIn.capacity() * 2);
                    appIn.flip();
                    larger.put(appIn);
                    appIn = larger;
                    continue;
                } else if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                    // The peer's close ends the loop after this pass; handleRead then ends the
                    // input once this data is delivered.
                    inputClosed = true;
                }
                appIn.flip();
                data.write(appIn.array(), appIn.arrayOffset() + appIn.position(), appIn.remaining());
                appIn.clear();
                // Each unwrap during the handshake may let it move on, so progressHandshake runs
                // here to answer at once.
                if (handshaking) {
                    progressHandshake();
                }
            }
        } catch (IOException e) {
            // Any IO failure, including one while driving the handshake from here, reaches the
            // caller as a ChannelException with the cause kept.
            ChannelException failure = new ChannelException("TLS error: " + e.getMessage());
            failure.initCause(e);
            throw failure;
        }
        return data.toByteArray();
    }

    @Override
    protected boolean canWriteData() {
        // Application data waits during the handshake; handshake bytes still go out through
        // writeRaw.
        return super.canWriteData() && !handshaking;
    }

    @Override
    protected boolean writeRaw() throws IOException {
        // New handshake bytes move into handshakeWriter only when it is empty, so records are sent
        // whole and in order.
        if (handshakeWriter.isEmpty2() && handshakeOut.size() > 0) {
            handshakeWriter.enqueue(handshakeOut.toByteArray());
            handshakeOut.reset();
        }
        return handshakeWriter.writeTo(channel) && handshakeWriter.isEmpty2();
    }

    @Override
    protected boolean rawDone() {
        return handshakeWriter.isEmpty2() && handshakeOut.size() == 0;
    }

    /** Sends the TLS close_notify, as far as the socket takes it, then closes. */
    @Override
    protected void finishWrites() {
        // close_notify is sent only on an established TLS session; a write failure is only logged,
        // and the socket closes in every case.
        if (tlsActive && !handshaking) {
            engine.closeOutbound();
            try {
                for (ByteBuffer out : wrap(EMPTY, true)) {
                    channel.write(out);
                }
            } catch (IOException e) {
                FileLogger.debug("NIOService", e);
            }
        }
        super.finishWrites();
    }
}
