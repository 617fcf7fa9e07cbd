/*
 * Names the states of the channel paired with a client channel, whose ProxyChannel state type it
 * is.
 */
package unnamed;

public enum ServerChannelState {

    WAITING_CONNECTION,

    CONNECTED,

    /**
     * These parsing states share their names with those in ChannelReadState.
     */
    SKIP_CONTROL_CHARS, READ_INITIAL, READ_HEADERS, READ_VARIABLE_LENGTH_CONTENT, READ_FIXED_LENGTH_CONTENT, READ_CHUNK_SIZE, READ_CHUNKED_CONTENT, READ_CHUNK_DELIMITER, READ_CHUNK_FOOTER,

    WAITING_DISCONNECT,

    DISCONNECTED,

    KEPT_ALIVE

}
