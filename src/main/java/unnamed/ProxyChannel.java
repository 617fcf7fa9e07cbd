package unnamed;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Abstract class used by ClientToProxyChannel and GatewayConnection classes
 * for defining the state transitions of the proxy pattern.
 *
 */
abstract class ProxyChannel<S1, S2> implements ChannelCallback {

    /**
     * List of hop-by-hop headers.  These headers are not proxied.
     */
    protected static final List<String> hopByHopHeaders = Arrays.asList(
            "connection",
            "keep-alive",
            "proxy-authenticate",
            "proxy-authorization",
            "te",
            "trailers",
            "upgrade"
            );

    /**
     * The newline byte sequence.
     */
    protected static final byte[] crlf = { '\r','\n' };

    /**
     * The US-ASCII charset.
     */
    protected static final Charset usAscii = Charset.forName("US-ASCII");

    /**
     * Source of unique connection ids.
     */
    private static final AtomicLong connectionCounter = new AtomicLong(1L);

    /**
     * Unique id of this connection.
     */
    private final Long connectionId = connectionCounter.incrementAndGet();

    /**
     * Buffer for the initial and header lines.
     */
    CharArrayBuilder lineBuffer = new CharArrayBuilder(128);

    /**
     * The read state of the channel.
     */
    S1 state;

    /**
     * The ProxyChannel that this channel is paired with.
     */
    ProxyChannel<S2, S1> pairedChannel;

    /**
     * Bytes remaining in the current chunk.
     */
    protected int chunkRemaining;

    /**
     * A handler to command or receive events from the actual channel.
     */
    protected ProxyConnection handler;

    /**
     * Headers being read.
     */
    HeaderMap headers;

    /**
     * Name and value of the header line currently being read.
     */
    String headerName, headerValue;

    /**
     * The config used to determine how to route this request.
     */
    GatewayConfig route = null;

    /**
     * Offset added to the IV of the route for this connection's key stream.
     */
    long streamOffset = -1;

    /**
     * Indicates whether a route was found for the request.
     */
    boolean hasRoute = false;

    /**
     * Indicates whether data from this channel has to be inflated by the
     * paired channel.
     */
    protected boolean encrypted = false;

    /**
     * Indicates whether the connection has been tunneled over CONNECT.
     */
    protected boolean tunneled = false;

    /**
     * Count of bytes read during state READ_FIXED_LENGTH_CONTENT.
     */
    protected long bytesRead = 0;

    /**
     * The Content-Length header value, if any.
     */
    protected long contentLength = -1;

    /**
     * The NIO service that spawned this channel.
     */
    NioService server;

    /**
     * The client's remote address.
     */
    InetSocketAddress remoteAddress;

    /**
     * The network socket.
     */
    SocketChannel socketChannel;

    /**
     * The AES key cipher for this connection.
     */
    private Cipher cipher;

    /**
     * Inflater for decompression.
     */
    private Inflater inflater;

    /**
     * Stores references to the server and the socket.
     * @param server
     * @param socketChannel
     * @param remoteAddress
     */
    ProxyChannel(NioService server, SocketChannel socketChannel,
            InetSocketAddress remoteAddress) {

        this.server = server;
        this.socketChannel = socketChannel;
        this.remoteAddress = remoteAddress;
    }

    /**
     * Creates a channel paired with the given one, copies its route and
     * initializes the cipher for encryption.
     * @param channel
     */
    ProxyChannel(ProxyChannel<S2, S1> channel) {

        this.pairedChannel = channel;
        this.server = channel.server;
        this.hasRoute = channel.hasRoute;
        this.route = channel.route;
        // The offset is copied before initCipher, so both sides derive the same counter IV and key
        // stream, and the route counter is advanced only once per pair.
        this.streamOffset = channel.streamOffset;
        initCipher(Cipher.ENCRYPT_MODE);
    }

    /**
     * Setter method for the handler.
     */
    @Override
    public void setHandler(ChannelHandler handler) {
        this.handler = (ProxyConnection) handler;
    }

    /**
     * Getter for the handler.
     */
    public ProxyConnection getHandler() {
        return this.handler;
    }

    /**
     * Getter for the connectionId
     * @return
     */
    public Long getConnectionId() {
        return this.connectionId;
    }

    /**
     * Sets the connection state.
     * @param state
     */
    protected void setState(S1 state) {
        this.state = state;
    }

    @Override
    public void onReady() {
        return;
    }

    @Override
    public void onIdle() {
        return;
    }

    /**
     * Progresses the connection to a new state and flushes any buffered data.
     * @param state
     */
    protected void enterState(S1 state) {

        // Without a handler the state is left unchanged.
        if (handler != null) {
            setState(state);
            handler.flushWrites();
        }
    }

    /**
     * Cleans up the instance variables for this channel and aborts the
     * paired channel's handler.
     */
    @Override
    public void onClosed(Exception e) {

        // With handler null, respond and enterState do nothing from here on.
        this.cipher = null;
        this.handler = null;
        this.socketChannel = null;

        // The reference is cleared before the paired handler is aborted, so this channel no longer
        // points at it.
        ProxyChannel<S2, S1> temp = pairedChannel;
        if (temp != null) {

            pairedChannel = null;
            ProxyConnection tempHandler = temp.getHandler();
            if (tempHandler != null && tempHandler.isOpen()) {

                tempHandler.abort();

            }
        }
    }

    /**
     * Wraps the data in a cursor, and calls processPacket until the cursor is
     * drained.
     */
    @Override
    public void onData(byte[] data) {

        ByteArrayCursor cursor = new ByteArrayCursor(data);
        while (cursor.hasRemaining()) {
            this.processPacket(cursor);
        }
    }

    /**
     * Method called to deal with received data.
     * Should progress the state machine, buffering data as necessary until a
     * paired channel is available.
     * @param cursor The packet data.
     */
    abstract void processPacket(ByteArrayCursor cursor);

    /**
     * Method called with data from the paired channel.
     * @param data
     */
    abstract void onDataReceived(byte[] data);

    /**
     * Callback to call when the paired connection is ready
     * Should move the connection to the next state and flush any pending data.
     * @param pairedChannel The paired channel.
     */
    protected void onPaired(ProxyChannel<S2, S1> pairedChannel) {
    }

    /**
     * Signal to the handler not to read anymore.
     */
    protected void pauseRead() {
        handler.pauseRead();
    }

    /**
     * Signal to the handler that it can read again.
     */
    protected void resumeRead() {
        handler.resumeRead();
    }

    /**
     * Pauses reading on the paired channel.
     */
    @Override
    public void pausePeer() {

        if (pairedChannel != null && pairedChannel.handler != null) {
            pairedChannel.pauseRead();
        }
    }

    /**
     * Resumes reading on the paired channel.
     */
    @Override
    public void resumePeer() {

        // Read once into a local, so the null check and the call use the same reference.
        ProxyChannel<S2, S1> paired = pairedChannel;
        if (paired != null && paired.handler != null) {
            paired.resumeRead();
        }
    }

    /**
     * Progresses past the skipping states.
     * @param cursor
     * @param nextState The state to enter.
     */
    protected boolean skipLeadingWhitespace(ByteArrayCursor cursor, S1 nextState) {

        // Consumes control and whitespace bytes, such as blank lines before a request, and pushes
        // back the first other byte. Returns false without changing state when the packet holds
        // only such bytes.
        boolean result = false;
        while (cursor.hasRemaining()) {

            // assume an ascii string
            char c = (char) (cursor.readByte() & 0xFF);

            if (!Character.isISOControl(c) && !Character.isWhitespace(c)) {
                this.setState(nextState);
                cursor.unread();
                return true;
            }

        }
        return result;
    }

    /**
     * Reads up to the next CRLF sequence, appending to the buffer.
     * Returns true if the end-of-line sequence is found before more bytes are
     * needed.
     * @param cursor The incoming data.
     * @param maxLength The maximum number of characters to receive on this
     *        line.
     * @return true if a line was read. false otherwise.
     */
    protected static boolean readLine(CharArrayBuilder builder,
            ByteArrayCursor cursor, int maxLength) {

        // The limit includes characters already buffered, so a line split across packets is capped
        // as a whole. With maxLength 20, 20 characters are accepted and the 21st throws. A \r is
        // dropped anywhere, and the \n ends the line without being stored.
        int bytesRead = builder.length();
        while (cursor.hasRemaining()) {

            byte b = cursor.readByte();

            if (b == '\n') {
                return true;
            }
            if (b == '\r') {
                continue;
            }

            if (bytesRead >= maxLength) {
                throw new RuntimeException("An HTTP line is larger than " +
                        maxLength + " bytes.");
            }
            bytesRead++;
            builder.appendChar((char) (b & 0xFF));
        }

        return false;
    }

    /**
     * Find index of next non-whitespace character.
     * @param buffer Buffer of chars.
     * @param start_index Lowest valid search index, inclusive.
     * @return index or length of buffer.
     */
    protected static int skipWhitespace(CharSequence buffer, int start_index) {

        int len = buffer.length();
        while ((start_index < len) &&
                (Character.isWhitespace(buffer.charAt(start_index)))) {
            start_index++;
        }

        return start_index;
    }

    /**
     * Find index of next whitespace character.
     * @param buffer Buffer of chars.
     * @param start_index Lowest valid search index, inclusive.
     * @return index or length of buffer.
     */
    protected static int skipNonWhitespace(CharSequence buffer, int start_index) {

        int len = buffer.length();
        while ((start_index < len) &&
                (!Character.isWhitespace(buffer.charAt(start_index)))) {
            start_index++;
        }

        return start_index;
    }

    /**
     * Determines the length of the string without trailing whitespace.
     * @param buffer
     * @return
     */
    protected static int trimmedLength(CharSequence buffer) {

        // E.g. "GET / HTTP/1.1  " gives 14.
        int result = buffer.length();
        while (result > 0) {
            if (!Character.isWhitespace(buffer.charAt(result - 1))) {
                break;
            }
            result--;
        }

        return result;
    }

    /**
     * Splits the initial line into tokens by whitespace.
     * @param line
     * @return
     */
    protected String[] splitRequestLine(String line) {

        // Always returns exactly three tokens, with empty strings for missing ones; the third
        // takes the rest of the line. E.g. "GET /a HTTP/1.1" gives "GET", "/a", "HTTP/1.1", and
        // "GET" gives "GET", "", "".
        int pos0 = skipWhitespace(line, 0);
        int pos1 = skipNonWhitespace(line, pos0);
        int pos2 = skipWhitespace(line, pos1);
        int pos3 = skipNonWhitespace(line, pos2);
        int pos4 = skipWhitespace(line, pos3);

        int len = trimmedLength(line);

        List<String> result = new ArrayList<String>();
        result.add(line.substring(pos0, pos1));
        result.add(line.substring(pos2, pos3));
        result.add((pos4 < len) ? line.substring(pos4, len) : "");

        return result.toArray(new String[result.size()]);
    }

    /**
     * Splits a header by name and value.
     * @param line
     * @return
     */
    protected static String[] splitHeader(String line) {

        // The name ends at the first colon or whitespace, and the value is what follows the colon,
        // trimmed. E.g. "Host : a.com " gives "Host" and "a.com"; a line without a colon gives an
        // empty value.
        int n = line.length();

        int pos0 = skipWhitespace(line, 0);
        int pos1 = pos0;

        // read over the name
        while (pos1 < n) {

            char c = line.charAt(pos1);
            if ((c == ':') || (Character.isWhitespace(c))) {
                break;
            }

            pos1++;
        }

        int pos2 = pos1;

        // read over the colon
        while (pos2 < n) {
            char c = line.charAt(pos2);
            if (c == ':') {
                pos2++;
                break;
            }

            pos2++;
        }

        int pos3 = skipWhitespace(line, pos2);

        String name = line.substring(pos0, pos1);
        String value;

        if (pos3 == n) {
            value = "";
        } else {
            int pos4 = trimmedLength(line);
            value = line.substring(pos3, pos4);
        }

        return new String[] { name, value };
    }

    /**
     * Checks whether the given header is a hop-by-hop header.
     * @param headerName
     * @return
     */
    protected static final boolean isHopByHop(String headerName) {

        // Matching ignores case, e.g. "Keep-Alive" matches "keep-alive".
        for (String name : hopByHopHeaders) {
            if (name.equalsIgnoreCase(headerName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the header being read to the headers.
     */
    private void flushHeader() {
        
        // A header stays pending until the next line shows whether it continues on that line.
        if (headerName != null) {
            
            headers.put(headerName, (Object) headerValue);
                        
            headerValue = null;
            headerName = null;
        }
    }

    /**
     * Appends header lines to the header array.
     * Returns true when the blank line separating the headers from the content
     * is read.
     * @param cursor
     * @return true if the headers have been consumed.   false otherwise.
     */
    protected boolean readHeaderLines(ByteArrayCursor cursor) {
        
        // Created on first use and kept across packets until the blank line arrives.
        if (headers == null) {
            headers = new HeaderMap(false);
        }
        
        while (readLine(lineBuffer, cursor, 8000)) {
            
            // check for blank line
            if (lineBuffer.length() == 0) {
                flushHeader();
                return true;
            }

            final String buffer = lineBuffer.toString();
            lineBuffer.clear();
            
            // Check for a multi-line header.
            char c = buffer.charAt(0);
            // The line is never empty here. A line starting with a space or tab continues the
            // previous value, joined by one space, e.g. "X: a" then "  b" gives "a b".
            if (headerName != null && (c == ' ' || c == '\t')) {
                headerValue = headerValue  + " " + buffer.trim();
                continue;
            }

            if (headerName != null) {
                flushHeader();
            }
            
            final String[] headerStrings = splitHeader(buffer);
            headerName = headerStrings[0];
            headerValue = headerStrings[1];
            
        }
        
        return false;
    }

    /**
     * Parses the hexadecimal chunk size, ignoring chunk extensions.
     * @param line
     * @return
     */
    protected static int parseChunkSize(String line) {

        // E.g. "1A;name=v" gives 26. An empty or non-hex size, or one above 0x7FFFFFFF, makes
        // parseInt throw.
        String buffer = line.trim();

        // strip off chunk extensions
        for (int i = 0; i < buffer.length(); i++) {

            char c = buffer.charAt(i);
            if ((c == ';') || (Character.isWhitespace(c)) ||
                    (Character.isISOControl(c))) {

                buffer = buffer.substring(0, i);
                break;
            }
        }

        return Integer.parseInt(buffer, 16);
    }
    
    /**
     * Initializes the cipher for the route, if it has a key.
     * @param _cipherMode "Encrypt" or "Decrypt" mode.
     */
    protected void initCipher(int _cipherMode) {

        // With no route or key, no cipher is created and doCipher passes data through.
        GatewayConfig params = route;
        if (params == null || params.key == null ||
                params.key.length == 0) {
            return;
        }
        
        // -1 means unassigned. The offset is taken from the route counter once, and the route IV
        // is advanced by it. Offsets are 2^32 blocks apart, so each connection's CTR key stream
        // under the shared key starts past the blocks any earlier connection could use.
        if (-1 == streamOffset) {
            streamOffset = params.streamCounter.addAndGet(1L << 32);
        }
        
        try {

            final byte[] ivOffset = NioUtils.incrementBytes(params.iv,
                    streamOffset);
            // CTR without padding keeps the output the same length as the input.
            this.cipher = Cipher.getInstance("AES/CTR/NoPadding");

            this.cipher.init(_cipherMode,
                    new SecretKeySpec(params.key, "AES"),
                    new IvParameterSpec(ivOffset));

        } catch (Exception e) {
            FileLogger.error("ProxyChannel", e,
                    "Exception caught in initCipher.");
            throw new RuntimeException(e);
        }
    }

    /**
     * Inflates the compressed data in the input byte array.  Ends the
     * inflater if finish is set.
     * 
     * @param input
     * @param _finish
     * @return
     */
    byte[] inflate(byte[] input, boolean _finish) {
        
        if (inflater == null) {
            // true selects raw deflate data without a zlib header or checksum.
            inflater = new Inflater(true);
        }
        
        if (input != null) {
            inflater.setInput(input, 0, input.length);
        }
        
        byte[] buffer = new byte[512];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        
        try {
            
            // Output is collected 512 bytes at a time until the inflater asks for more input.
            while (!inflater.needsInput()) {                
                int read = inflater.inflate(buffer);
                output.write(buffer, 0, read);
            }
            
        } catch (DataFormatException e) {
            // A format error is only logged, and the bytes inflated before it are still returned.
            FileLogger.error("ExampleLib", "Exception in uncompression: " + e);
        }
        
        // After end() the inflater cannot be used again; finishResponse passes true only for the
        // final block.
        if (_finish) {
            inflater.end();
        }

        return output.toByteArray();
    }

    /**
     * Runs input data through the cipher, if it's available. Otherwise just
     * passes through the bytes.
     * @param input Input bytes.
     * @return Processed bytes, if cipher is created by initCipher, else the
     *         passed input bytes.
     */
    byte[] doCipher(byte[] input) {

        // Null and empty input are returned as they are, even when a cipher exists.
        if ((this.cipher != null) &&
                (input != null) && (input.length > 0)) {
            try {
                input = this.cipher.update(input);
            } catch (Exception e) {
                FileLogger.error("ProxyChannel", e,
                        "Exception caught in doCipher.");
                throw new RuntimeException(e);
            }
        }

        return input;
    }

    /**
     * Finishes the cipher operation.
     * @return Bytes of final cipher buffer, or null without a cipher.
     */
    byte[] doCipherFinal() {

        if (this.cipher == null) {
            return null;
        }

        try {
            return this.cipher.doFinal();
        } catch (Exception e) {
            FileLogger.error("ProxyChannel", e,
                    "Exception caught in doCipherFinal.");
            throw new RuntimeException(e);
        }
    }

    /**
     * Called when the proxied request or response is complete.
     */
    abstract void finishResponse();

    /**
     * Signals the handler to close writing.
     */
    abstract void stopReading();

    /**
     * Called to respond to a request by writing the data.
     * @param data
     */
    abstract void respond(byte[] data);

}
