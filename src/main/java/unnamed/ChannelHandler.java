/*
 * Serves as the base for NioService channel handlers: subclasses supply the channel, the address
 * and the interest set. They override only the handle methods their role needs, since those
 * default to no-ops. The key is set after registration and links the handler to its selection
 * state.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * A channel registered with the NioService selector, attached to its selection key. The handle
 * methods are called on the service thread for the operations that are ready.
 */
public abstract class ChannelHandler {
    protected final NioService service;
    /**
     * Null until setKey is called; subclasses can change the interest operations or cancel
     * registration through it.
     */
    protected SelectionKey key;

    protected ChannelHandler(NioService service) {
        this.service = service;
    }

    public abstract InetSocketAddress getAddress();

    public abstract SelectableChannel getChannel();

    /** The operations to register for. */
    public abstract int getInterestOps();

    public void setKey(SelectionKey key) {
        this.key = key;
    }

    public void handleAccept() throws IOException {
    }

    public void handleConnect() throws IOException {
    }

    public void handleRead() throws IOException {
    }

    public void handleWrite() throws IOException {
    }

    public abstract void handleError(Exception e);

    public abstract void close();
}
