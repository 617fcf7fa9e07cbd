package unnamed;

/**
 * Read states of the client side. PAIRING is entered in enterPairing and left in onPaired.
 */
public enum ChannelReadState {

    DISCONNECTED, SKIP_CONTROL_CHARS, READ_INITIAL, READ_HEADERS,

    READ_VARIABLE_LENGTH_CONTENT, READ_FIXED_LENGTH_CONTENT,

    READ_CHUNK_SIZE, READ_CHUNKED_CONTENT,

    READ_CHUNK_DELIMITER, READ_CHUNK_FOOTER, READ_COMPLETED,

    // This state is occupied while waiting for the channels to be paired
    PAIRING;

}
