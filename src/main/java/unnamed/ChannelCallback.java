package unnamed;

/**
 * Events of a connection handler (PlainConnection, SecureConnection) for the channel it serves.
 * All are called on the NioService thread.
 */
public interface ChannelCallback {
    /** The handler of this channel, given as soon as it is created. */
    void setHandler(ChannelHandler handler);

    /** An outgoing connection is established. */
    void onReady();

    /** A TLS handshake has finished; application data may be written. */
    void onIdle();

    /** Data read from the connection (decrypted for TLS). */
    void onData(byte[] data);

    /** The connection's input has ended. */
    void close();

    /** The connection is being torn down without a regular end. */
    void abort();

    /** The connection is closed; e is its error or null. */
    void onClosed(Exception e);

    /** The handler's writes are backing up: the peer should stop reading for now. */
    void pausePeer();

    /** The handler's writes have drained. */
    void resumePeer();
}
