/*
 * Declares the lifecycle State, the queries the pool and timeout thread use, the close variants,
 * and the ownership hand-offs setOwner, release and unbind.
 */
package unnamed;

/**
 * A connection of the local proxy, to a client or to a server or gateway, as the proxy channels
 * drive it. Server connections are kept in ProxyConnectionManager's pool between requests; client
 * connections are timed out by ProxyTimeoutHandler.
 */
public interface ProxyConnection extends WriteQueue {

    enum State {
        /** An outgoing connection not yet established. */
        CONNECTING,
        /** Established, its peer still connecting: not idle meanwhile. */
        WAITING,
        CONNECTED,
        CLOSED;

        /**
         * WAITING counts as connected: the socket is established, only its paired connection is
         * not.
         */
        public boolean isConnected() {
            return this == WAITING || this == CONNECTED;
        }
    }

    State getState();

    boolean isOpen();

    /** Open but without traffic for longer than the idle timeout. */
    boolean isIdle(long now);

    /** Open and not closing its writes. */
    boolean isWritable();

    /** Closes the connection; callable from any thread. */
    void close();

    /** Tears the connection down at once: its channel is told through abort() and onClosed(). */
    void abort();

    /** Logs the error and closes the connection. */
    void fail(Exception e);

    /** Writes out what is queued, as far as the socket takes it. */
    void flushWrites();

    /** Closes the connection once the queued writes are out. */
    void closeWrites();

    /** Counts as traffic: a response is being written. */
    void beginWrite();

    /**
     * Stops read interest until resumeRead, so incoming bytes wait in the socket meanwhile.
     */
    void pauseRead();

    void resumeRead();

    /** The paired connection is being established. */
    void markWaiting();

    /** The paired connection is established. */
    void markConnected();

    /** Hands a pooled connection to the channel that reuses it. */
    void setOwner(ChannelCallback owner);

    /** The channel is done with the connection, which goes back to the pool. */
    void release();

    /** The channel gives up the connection in mid-use: it is closed. */
    void unbind();

    /** Sends what a TLS handshake has to send now. */
    void flushHandshake();
}
