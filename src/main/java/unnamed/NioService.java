/*
 * Runs a single selector thread that owns every socket channel it manages, both outgoing
 * connections and listening server sockets. Other threads never touch the selector directly:
 * connect, register, listen and stop put Runnables on taskQueue through execute, which wakes the
 * selector. The thread then drains the queue, selects, dispatches ready keys to the ChannelHandler
 * attached to each key, and drains the queue again. It runs from start until a ServiceShutdownTask
 * sets running false, and a JVM shutdown hook queues that task if stop was not called first.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * NioService makes use of java.nio classes in order to maintain as few as
 * possible (most likely 1) threads to handle server sockets and their
 * corresponding client sockets.
 *
 */
public class NioService
{
    final Selector selector;
    private final Queue<Runnable> taskQueue;
    /**
     * Set while a selector.wakeup() is outstanding, so a burst of execute calls from other threads
     * wakes the selector once per loop pass rather than once per task.
     */
    final AtomicBoolean wakeupPending = new AtomicBoolean();
    Thread serviceThread;
    volatile boolean running = false;

    /**
     * One 64 KiB buffer handed out by getReadBuffer; every caller receives the same object.
     */
    private final ByteBuffer readBuffer;
    List<ServerChannelHandler> serverHandlers = new ArrayList<ServerChannelHandler>();

    private volatile SSLContext clientSslContext;
    private volatile SSLContext serverSslContext;

    private Thread shutdownHook;

    public NioService(SSLContext p_clientSslContext, SSLContext p_serverSslContext) throws IOException
    {
        this.clientSslContext = p_clientSslContext;
        this.serverSslContext = p_serverSslContext;
        // Creating and closing a test engine makes a null or unusable context fail with an
        // exception here and in setSslContexts.
        checkContext(this.clientSslContext);
        checkContext(this.serverSslContext);
        this.selector = Selector.open();
        this.taskQueue = new ConcurrentLinkedQueue<Runnable>();
        this.readBuffer = ByteBuffer.allocate(64 * 1024);

    }

    /**
     * Copies only the SSL contexts; the new service has its own selector, queue and thread, and it
     * is not started.
     */
    public NioService(NioService p_service) throws IOException
    {
        this(p_service.getClientSslContext(), p_service.getServerSslContext());
    }


    public void setSslContexts(SSLContext p_clientSslContext,
            SSLContext p_serverSslContext)
    {
        this.clientSslContext = p_clientSslContext;
        this.serverSslContext = p_serverSslContext;
        checkContext(this.clientSslContext);
        checkContext(this.serverSslContext);
    }

    private static void checkContext(SSLContext p_context)
    {
        SSLEngine engine = p_context.createSSLEngine();
        engine.closeOutbound();
    }

    public SSLContext getClientSslContext()
    {
        return this.clientSslContext;
    }

    public SSLContext getServerSslContext()
    {
        return this.serverSslContext;
    }
    /**
     * Defaults an optimal settings on the underlying socket. Should be called
     * on every socket created in this library.
     *
     * @param p_socket
     */
    private void configureSocket(Socket p_socket)
    {
        // Failures are logged, and the socket keeps whatever options were applied before the
        // failure.
        try
        {
            p_socket.setReuseAddress(true); // Prevents "Cannot bind" exceptions
                                            // if fast disconnect is done.
            p_socket.setSoTimeout(300000);// 5 min timeout
            p_socket.setSendBufferSize(8192); // Buffer-size at which
                                                               // calls to
                                                               // Socket.write()
                                                               // will block
            p_socket.setReceiveBufferSize(8192); // Buffer-size at which
                                                               // Socket.read()
                                                               // will block
            // Don't wait to fill a packet, send it as soon as possible.
            p_socket.setTcpNoDelay(true);
        }
        catch (SocketException p_ex)
        {
            FileLogger.error("NIOService", p_ex,
                    "Exception in setSocketOptions:");
        }

    }

    /**
     * Defaults an optimal settings on the underlying ServerSocket. Should be
     * called on every ServerSocket created in this library.
     *
     * @param p_serverSocket
     */
    private void configureServerSocket(ServerSocket p_serverSocket)
    {
        try
        {
            p_serverSocket.setReuseAddress(true); // Prevents "Cannot bind"
                                                    // exceptions if fast
                                                    // disconnect is done.
            p_serverSocket.setReceiveBufferSize(8192); // Buffer-size at which
                                                             // Socket.read()
                                                             // will block

            p_serverSocket.setSoTimeout(15000); // 15 sec timeout

        }
        catch (SocketException ex)
        {
            FileLogger.error("NIOService", ex,
                    "Exception in setServerSocketOptions:");
        }
    }

    /**
     * Initializes an outgoing, non-blocking connection on the given channel for
     * events.
     *
     * @param p_address
     * @return the registered connection
     */
    public PlainConnection connect(InetSocketAddress p_address,
            ChannelCallback p_callback)
    {
        try
        {
            SocketChannel channel = SocketChannel.open();
            channel.configureBlocking(false);
            configureSocket(channel.socket());
            // On a non-blocking channel connect may return before the connection completes;
            // completion is reported later through OP_CONNECT and handleConnect.
            channel.connect(p_address);

            return register(channel, p_address, p_callback, true);
        }
        catch (IOException p_ex)
        {
            // sneakyThrow rethrows the checked IOException without a throws clause on connect; the
            // outer throw only satisfies the compiler, since sneakyThrow never returns.
            throw NioService.<RuntimeException>sneakyThrow(p_ex);
        }
    }

    public SecureConnection connectSsl(SSLEngine p_sslEngine,
            InetSocketAddress p_address, ChannelCallback p_callback)
    {
        try
        {
            SocketChannel channel = SocketChannel.open();
            channel.configureBlocking(false);
            configureSocket(channel.socket());
            channel.connect(p_address);

            return registerSsl(channel, p_address, p_sslEngine, p_callback,
                    true);
        }
        catch (IOException p_ex)
        {
            throw NioService.<RuntimeException>sneakyThrow(p_ex);
        }
    }

    public PlainConnection register(SocketChannel p_channel,
            InetSocketAddress p_address, ChannelCallback p_callback,
            boolean p_sendHello) throws IOException
    {
        p_channel.configureBlocking(false);
        // connect and connectSsl pass p_sendHello true after configuring the socket themselves, so
        // only sockets arriving with false are configured here.
        if (!p_sendHello)
        {
            configureSocket(p_channel.socket());
        }
        PlainConnection sc = new PlainConnection(this, p_channel, p_address,
                p_callback, p_sendHello);
        p_callback.setHandler(sc);
        // Registration is deferred to the service thread, so the returned connection exists before
        // its key does.
        execute(new ChannelRegistration(this, sc));
        return sc;
    }

    public SecureConnection registerSsl(SocketChannel p_channel,
            InetSocketAddress p_address, SSLEngine p_sslEngine,
            ChannelCallback p_callback, boolean p_sendHello)
            throws IOException
    {
        p_channel.configureBlocking(false);
        if (!p_sendHello)
        {
            configureSocket(p_channel.socket());
        }

        // The side that sends the hello acts as the TLS client.
        p_sslEngine.setUseClientMode(p_sendHello);
        SecureConnection sc = new SecureConnection(this, p_channel, p_address,
                p_sslEngine, p_callback, p_sendHello);
        p_callback.setHandler(sc);
        execute(new ChannelRegistration(this, sc));
        return sc;
    }

    public ServerChannelHandle listen(InetSocketAddress p_address)
            throws IOException
    {
        ServerSocketChannel ss = ServerSocketChannel.open();
        ss.configureBlocking(false);
        configureServerSocket(ss.socket());
        // Allows a backlog of 100 pending connections; the bound address is read back so binding
        // to port 0 yields the real port.
        ss.socket().bind(p_address, 100);
        InetSocketAddress address = (InetSocketAddress) ss.socket()
                .getLocalSocketAddress();

        ServerChannelHandler handler = new ServerChannelHandler(this, ss,
                address);
        // Kept so ServiceShutdownTask can shut the server handlers down.
        this.serverHandlers.add(handler);

        execute(new ChannelRegistration(this, handler));
        return handler;
    }

    public boolean isServiceThread()
    {
        return this.serviceThread == Thread.currentThread();
    }

    public void start()
    {
        if (!this.running)
        {
            serviceThread = new Thread()
            {
                @Override
                public void run()
                {
                    FileLogger.info("NIOService",
                            "Service thread started");
                    running = true;
                    while (running)
                    {
                        try
                        {
                            // The flag is cleared before and again after draining the queue, so a
                            // task added at any point still triggers a selector.wakeup(), which
                            // makes the following select() return at once instead of blocking.
                            wakeupPending.getAndSet(false);
                            executeQueue();
                            wakeupPending.getAndSet(false);
                            // A count of 0 means the select was woken with no ready keys, so only
                            // the queue is drained.
                            int count = selector.select();
                            if (count > 0)
                            {
                                handleSelectedKeys();
                            }
                            // Drains tasks that handlers queued while keys were processed.
                            executeQueue();
                        }
                        catch (Exception e)
                        {
                            FileLogger.error("NIOService", e,
                                    "Exception in service thread");
                        }
                    }

                }
            };
            // A non-daemon thread keeps the process alive until stop runs.
            serviceThread.setDaemon(false);
            serviceThread.start();
            // The hook queues the shutdown task if the JVM exits while the service is still
            // running.
            Runtime.getRuntime().addShutdownHook(
                    shutdownHook = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            stop();
                        }
                    }));
        }
    }

    final void executeQueue()
    {
        Runnable task;
        // Every Throwable, Errors included, is logged per task, so one failing task does not stop
        // the rest of the queue or the thread.
        while ((task = taskQueue.poll()) != null)
        {
            try
            {
                task.run();
            }
            catch (Throwable t)
            {
                FileLogger.error("NIOService", t,
                        "Exception in executeQueue");
            }
        }
    }

    @SuppressWarnings("rawtypes")
    final void handleSelectedKeys()
    {
        Iterator i = selector.selectedKeys().iterator();
        while (i.hasNext())
        {
            SelectionKey key = (SelectionKey) i.next();
            // The selector never removes keys from its selected set itself; without this removal
            // the same key would be handled again on the next pass.
            i.remove();

            try
            {
                handleKey(key);
            }
            catch (Throwable e)
            {
                FileLogger.error("NIOService", e,
                        "Exception in handleSelectedKeys");
            }
        }
    }

    public ByteBuffer getReadBuffer()
    {
        return readBuffer;
    }

    private static boolean isOpSet(int p_interestOps, int p_readyOps, int p_op)
    {
        // A readyOps of 0 falls back to the interest set, so the handler's registered operation is
        // dispatched anyway.
        if (p_readyOps == 0)
        {
            return (p_interestOps & p_op) != 0;
        }
        return (p_readyOps & p_op) != 0;
    }

    private void handleKey(SelectionKey p_key)
    {
        if (p_key.isValid())
        {
            int ops = p_key.readyOps();
            int ints = p_key.interestOps();

            ChannelHandler h = (ChannelHandler) p_key.attachment();
            try
            {
                // Only the first match in the order accept, connect, write, read is handled per
                // pass. With readyOps OP_READ|OP_WRITE only handleWrite runs, and the read waits
                // for a later select while the channel stays ready.
                if (isOpSet(ints, ops, SelectionKey.OP_ACCEPT))
                {
                    h.handleAccept();
                }
                else if (isOpSet(ints, ops, SelectionKey.OP_CONNECT))
                {
                    h.handleConnect();
                }
                else if (isOpSet(ints, ops, SelectionKey.OP_WRITE))
                {
                    h.handleWrite();
                }
                else if (isOpSet(ints, ops, SelectionKey.OP_READ))
                {
                    h.handleRead();
                }
            }
            catch (Exception p_ex)
            {
                FileLogger.error("NIOService", p_ex,
                        "Exception in handleKey");

                // Failures go to the same handler's handleError, and the loop continues with the
                // other keys.
                h.handleError(p_ex);
            }
        }
    }

    public void stop()
    {
        if (this.running)
        {
            // Runtime does not allow removing a hook while the JVM is shutting down, so the id
            // check skips removal when stop runs from the hook itself.
            if (this.shutdownHook != null
                    && this.shutdownHook.getId() != Thread.currentThread()
                            .getId())
            {
                Runtime.getRuntime().removeShutdownHook(this.shutdownHook);
            }
            this.shutdownHook = null;
            // Shutdown happens on the service thread through the task queue, like every other
            // selector change.
            this.execute(new ServiceShutdownTask(this));
        }
    }

    final boolean isOpen()
    {
        return this.selector.isOpen();
    }

    public void execute(Runnable p_runnable)
    {
        this.taskQueue.add(p_runnable);
        wakeup();
    }

    public void wakeup()
    {
        // The service thread needs no wakeup because it drains the queue itself before its next
        // select.
        if (!isServiceThread())
        {
            if (wakeupPending.compareAndSet(false, true))
            {
                selector.wakeup();
            }
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable p_throwable) throws T
    {
        throw (T) p_throwable;
    }
}
