/*
 * Runs one TCP socket on the NioService selector thread as a small state machine: CONNECTING until
 * the connect completes, then CONNECTED or WAITING, finally CLOSED. handleRead passes socket bytes
 * through decode to the callback's onData. write queues byte arrays in pending, and flush moves
 * them one at a time into writer as the socket accepts them, then runs queued tasks and ends the
 * connection once all is out. getInterestOps recomputes the selector interest after each change,
 * and writeRaw, rawDone, canWriteData, decode and finishWrites are hooks that SecureConnection
 * overrides.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

/**
 * A TCP connection of the NioService: reads go to its channel's onData, writes are queued and
 * written as the socket takes them.
 */
public class PlainConnection extends ChannelHandler implements ProxyConnection, BufferDecoder {

    /**
     * Milliseconds without traffic after which isIdle reports true.
     */
    static final long IDLE_TIMEOUT = 60000;
    /** Queued bytes above which the peer is asked to stop reading. */
    private static final int SATURATION = 256 * 1024;

    protected final SocketChannel channel;
    private final InetSocketAddress address;
    protected ChannelCallback callback;
    private final SocketReader reader;
    protected final ByteBufferWriter writer = new ByteBufferWriter();
    /**
     * Arrays written but not yet handed to writer, oldest first; pendingBytes sums their lengths
     * and excludes what writer still holds.
     */
    private final LinkedList<byte[]> pending = new LinkedList<byte[]>();
    private int pendingBytes;
    /**
     * Tasks from enqueue, run in order by flush once every earlier write is out.
     */
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    protected volatile State state;
    private volatile long lastActivity = System.currentTimeMillis();
    private boolean readPaused;
    /**
     * True between the pausePeer sent when pending passed SATURATION and the resumePeer sent when
     * the queue drained, so each goes out once per episode.
     */
    private boolean saturated;
    private boolean closeWritesRequested;
    /** Set by decode when the peer has ended the stream inside the data. */
    protected boolean inputClosed;

    public PlainConnection(NioService service, SocketChannel channel, InetSocketAddress address,
            ChannelCallback callback, boolean outgoing) {
        super(service);
        this.channel = channel;
        this.address = address;
        this.callback = callback;
        this.reader = new SocketReader(service);
        this.state = outgoing ? State.CONNECTING : State.CONNECTED;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public SelectableChannel getChannel() {
        return channel;
    }

    @Override
    public int getInterestOps() {
        // While connecting, OP_CONNECT is wanted until the channel reports connected. OP_WRITE is
        // asked for only while something is queued, so the selector does not wake for an
        // always-writable socket.
        if (state == State.CONNECTING) {
            return channel.isConnected() ? SelectionKey.OP_READ : SelectionKey.OP_CONNECT;
        }
        int ops = readPaused ? 0 : SelectionKey.OP_READ;
        if (!writesDone()) {
            ops |= SelectionKey.OP_WRITE;
        }
        return ops;
    }

    @Override
    public void setKey(SelectionKey key) {
        super.setKey(key);
        // A connect to a local address may complete at once, before any OP_CONNECT.
        if (state == State.CONNECTING && channel.isConnected()) {
            connected();
        }
    }

    private void updateInterest() {
        if (key != null && key.isValid()) {
            key.interestOps(getInterestOps());
        }
    }

    /**
     * The state must leave CONNECTING before flushWrites, since flush refuses to write while
     * connecting; bytes queued during the connect go out here before the callback hears onReady.
     */
    private void connected() {
        state = State.CONNECTED;
        touch();
        updateInterest();
        flushWrites();
        if (callback != null) {
            callback.onReady();
        }
    }

    @Override
    public void handleConnect() throws IOException {
        if (channel.finishConnect()) {
            connected();
        }
    }

    @Override
    public void handleRead() throws IOException {
        try {
            reader.readInto(channel);
        } catch (EOFException e) {
            endOfInput();
            return;
        }
        touch();
        // decode takes what it can use; saveRemaining keeps the rest, such as a partial TLS
        // record, for the next read. An end of stream seen inside the data is acted on only after
        // the data before it was delivered.
        byte[] data = decode(reader.acquireBuffer());
        reader.saveRemaining();
        if (data.length > 0 && callback != null) {
            callback.onData(data);
        }
        if (inputClosed) {
            endOfInput();
        }
    }

    @Override
    public byte[] decode(ByteBuffer buffer) throws ChannelException {
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return data;
    }

    /**
     * The callback hears close() first; closeNow then also reports onClosed(null) to whatever
     * callback is still set.
     */
    private void endOfInput() {
        ChannelCallback cb = callback;
        if (cb != null) {
            cb.close();
        }
        closeNow(null);
    }

    @Override
    public void handleWrite() throws IOException {
        flush();
    }

    @Override
    public void handleError(Exception e) {
        fail(e);
    }

    /** Whether application data may be written now. */
    protected boolean canWriteData() {
        return state != State.CONNECTING && state != State.CLOSED;
    }

    /** Writes data that goes out ahead of the queue; true when none is left. */
    protected boolean writeRaw() throws IOException {
        return true;
    }

    private boolean writesDone() {
        return writer.isEmpty2() && pending.isEmpty() && rawDone();
    }

    protected boolean rawDone() {
        return true;
    }

    /** Writes as much as the socket takes; true when all is written. */
    private boolean flush() throws IOException {
        // Nothing is written while connecting or closed: queued data waits for connected() or goes
        // with the close.
        if (state == State.CLOSED || state == State.CONNECTING) {
            return false;
        }
        // Raw bytes go first, and application data only once they are all out. Each time writer
        // empties, the next pending array moves into it and pendingBytes drops by its length; the
        // loop stops when writeTo returns false or nothing is left.
        if (writeRaw() && canWriteData()) {
            while (writer.writeTo(channel)) {
                if (writer.isEmpty2()) {
                    if (pending.isEmpty()) {
                        break;
                    }
                    byte[] next = pending.removeFirst();
                    pendingBytes -= next.length;
                    writer.enqueue(next);
                }
            }
        }
        boolean done = writesDone();
        updateInterest();
        if (done) {
            if (saturated) {
                saturated = false;
                if (callback != null) {
                    callback.resumePeer();
                }
            }
            // Tasks run only with nothing queued, and one that closes the connection stops the
            // rest. writesDone is checked again because a task may have queued more bytes.
            while (!tasks.isEmpty() && state != State.CLOSED) {
                tasks.removeFirst().run();
            }
            if (closeWritesRequested && writesDone()) {
                finishWrites();
            }
        }
        return done;
    }

    /** Ends the connection after closeWrites, all written. */
    protected void finishWrites() {
        closeNow(null);
    }

    @Override
    public WriteStatus write(byte[] bytes) {
        // Null, empty or post-close writes queue nothing and count as flushed.
        if (bytes == null || bytes.length == 0 || state == State.CLOSED) {
            return WriteStatus.FLUSHED;
        }
        touch();
        pending.add(bytes);
        pendingBytes += bytes.length;
        flushWrites();
        if (writesDone()) {
            return WriteStatus.FLUSHED;
        }
        // Example: 300 KB still pending after the flush is 307200 bytes, above 262144, so the peer
        // is paused once and SATURATED returned; at or below that, QUEUED.
        if (pendingBytes > SATURATION) {
            if (!saturated && callback != null) {
                saturated = true;
                callback.pausePeer();
            }
            return WriteStatus.SATURATED;
        }
        return WriteStatus.QUEUED;
    }

    /** Runs the task once the writes queued before it are out. */
    @Override
    public void enqueue(Runnable task) {
        // With nothing queued on an established connection the task runs inside this call; while
        // connecting it waits for connected(), and on a closed connection it never runs.
        tasks.add(task);
        flushWrites();
    }

    @Override
    public void flushWrites() {
        try {
            flush();
        } catch (IOException e) {
            fail(e);
        }
    }

    @Override
    public void flushHandshake() {
        flushWrites();
    }

    @Override
    public void closeWrites() {
        closeWritesRequested = true;
        flushWrites();
    }

    @Override
    public void beginWrite() {
        touch();
    }

    private void touch() {
        lastActivity = System.currentTimeMillis();
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public boolean isOpen() {
        return state != State.CLOSED && channel.isOpen();
    }

    @Override
    public boolean isIdle(long now) {
        // WAITING connections never count as idle. Example: 61000 ms since the last activity is
        // idle, exactly 60000 ms is not.
        return state != State.WAITING && now - lastActivity > IDLE_TIMEOUT;
    }

    @Override
    public boolean isWritable() {
        return isOpen() && !closeWritesRequested;
    }

    @Override
    public void pauseRead() {
        readPaused = true;
        updateInterest();
    }

    @Override
    public void resumeRead() {
        readPaused = false;
        updateInterest();
    }

    @Override
    public void markWaiting() {
        if (state == State.CONNECTED) {
            state = State.WAITING;
        }
    }

    @Override
    public void markConnected() {
        if (state == State.WAITING) {
            state = State.CONNECTED;
        }
        touch();
    }

    @Override
    public void setOwner(ChannelCallback owner) {
        callback = owner;
        touch();
    }

    @Override
    public void release() {
        callback = null;
        touch();
    }

    @Override
    public void unbind() {
        // The callback is cleared before closeNow, so the channel giving up the connection gets no
        // onClosed.
        callback = null;
        closeNow(null);
    }

    @Override
    public void abort() {
        ChannelCallback cb = callback;
        if (cb != null) {
            cb.abort();
        }
        closeNow(null);
    }

    @Override
    public void fail(Exception e) {
        FileLogger.error("NIOService", e, "Connection failed: ", String.valueOf(address));
        closeNow(e);
    }

    @Override
    public void close() {
        // Off the service thread the close is posted to it; with the service stopped nothing would
        // run the task, so it closes at once.
        if (service.isServiceThread() || !service.running) {
            closeNow(null);
        } else {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    closeNow(null);
                }
            });
        }
    }

    protected void closeNow(Exception e) {
        // Repeated closes do nothing. The callback is cleared before onClosed, so it is told once.
        if (state == State.CLOSED) {
            return;
        }
        state = State.CLOSED;
        NioUtils.closeQuietly(key, channel);
        ChannelCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onClosed(e);
        }
    }
}
