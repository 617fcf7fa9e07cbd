/*
 * Exposes the bound address of a listening socket to callers.
 */
package unnamed;

import java.net.InetSocketAddress;

/**
 * A listening socket of the NioService, as returned by listen().
 */
public interface ServerChannelHandle {
    InetSocketAddress getLocalAddress();
}
