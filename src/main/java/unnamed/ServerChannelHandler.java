/*
 * Accepts client connections on the proxy's listening socket within the NioService selector loop
 * and wraps each in a ClientToProxyChannel. Building it starts the timeout and pool threads;
 * closing it only closes the listening socket.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * The listening socket of the local proxy: each accepted connection becomes a
 * ClientToProxyChannel. Starts the idle-timeout and connection-pool threads, which
 * ServiceShutdownTask stops with it.
 */
public class ServerChannelHandler extends ChannelHandler implements ServerChannelHandle {
    private final ServerSocketChannel serverChannel;
    private final InetSocketAddress address;

    public ServerChannelHandler(NioService service, ServerSocketChannel serverChannel, InetSocketAddress address) {
        super(service);
        this.serverChannel = serverChannel;
        this.address = address;
        // Each new handler calls start on the same shared instances again.
        ProxyTimeoutHandler.getInstance().start();
        ProxyConnectionManager.getInstance().start();
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        return address;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public SelectableChannel getChannel() {
        return serverChannel;
    }

    @Override
    public int getInterestOps() {
        return SelectionKey.OP_ACCEPT;
    }

    @Override
    public void handleAccept() throws IOException {
        SocketChannel channel;
        // Accepting repeats until accept returns null, as a non-blocking channel does once no
        // connection is pending, so one readiness event takes in all waiting clients.
        while ((channel = serverChannel.accept()) != null) {
            try {
                // The new channel object is not kept here; a failure building it closes only that
                // socket, and accepting goes on.
                new ClientToProxyChannel(service, channel, (InetSocketAddress) channel.socket().getRemoteSocketAddress());
            } catch (IOException e) {
                FileLogger.error("NIOService", e, "Exception in accepting a connection");
                NioUtils.closeChannelSilently(channel);
            }
        }
    }

    @Override
    public void handleError(Exception e) {
        // Errors are only logged; the listening socket stays open.
        FileLogger.error("NIOService", e, "Error on server socket ", String.valueOf(address));
    }

    @Override
    public void close() {
        NioUtils.closeQuietly(key, serverChannel);
    }

    /** Closes the listening socket. */
    public void shutdown() {
        close();
    }
}
