package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Handles an HTTP/HTTPS connection from a client of the proxy.
 * Manages pairing of the client and gateway channel.
 * Extracts request headers and routes data received on the client channel
 * to the gateway channel; routes data received on the gateway channel to the
 * client channel.
 * This class also handles HTTPS requests over a CONNECT tunnel.
 */

public class ClientToProxyChannel extends ProxyChannel<ChannelReadState, ServerChannelState> {

    /**
     * Data received while pairing. Once the channels are paired, it is
     * processed and this field is set to null.
     */
    private List<byte[]> pendingChunks;

    /**
     * Running total of bytes queued by bufferPending. Once it passes 32768, reads from the client
     * are paused, and onPaired resumes them.
     */
    private int pendingBytes = 0;

    /**
     * First line of the request, split into tokens.
     */
    String[] requestLine;

    /**
     * Indicates whether the connection should be kept alive.
     */
    private boolean keepAlive = false;

    /**
     * The host parsed from a CONNECT line.
     */
    String connectHost;

    /**
     * The parsed request uri.
     */
    URI requestUri;

    /**
     * Used to store the next state to enter, once  the client and gateway
     * channels are paired.
     */
    ChannelReadState nextState;

    /**
     * Creates a new client connection and registers it with the timeout
     * handler.
     * 
     * @param server The NIO server receiving the connection.
     * @param channel The client socket channel.
     * @param remoteAddress The client's remote address.
     * @throws IOException
     */
    public ClientToProxyChannel(NioService server, SocketChannel channel,
            InetSocketAddress remoteAddress) throws IOException {

        super(server, channel, remoteAddress);

        // initial state
        this.setState(ChannelReadState.SKIP_CONTROL_CHARS);

        // Only the SSL engine is registered here. For a CONNECT to a configured host, the
        // handshake is started later in connectTunnel.
        server.registerSsl(socketChannel, remoteAddress,
                server.getClientSslContext().createSSLEngine(), this, false);
        // Registered so idle connections can be timed out; onClosed unregisters it.
        ProxyTimeoutHandler.getInstance().register(this);
    }

    /**
     * Handles the closing of the channel and unregisters from the timeout
     * handler.
     */
    @Override
    public void onClosed(Exception e) {

        // Set before the cleanup below, so any later respond call throws instead of writing.
        setState(ChannelReadState.DISCONNECTED);
        FileLogger.info("ClientToProxyChannel", "Connection closed.");

        ProxyTimeoutHandler.getInstance().unregister(this);

        // The superclass drops the handler and cipher and aborts the paired handler, so it runs
        // after the local bookkeeping.
        super.onClosed(e);

    }

    /**
     * Handles pairing of this connection with the gateway server connection.
     * Processes any buffered data.
     * @param pairedChannel
     */
    @Override
    protected void onPaired(ProxyChannel<ServerChannelState, ChannelReadState> pairedChannel) {

        // The state chosen in enterPairing must be in place before the replay below. Otherwise
        // processPacket would still be in PAIRING and would queue the chunks again into the list
        // being iterated.
        this.setState(this.nextState);
        // Set before the replay, because the content states forward data through pairedChannel.
        this.pairedChannel = pairedChannel;

        if (pendingChunks != null) {
            try {
                for (byte[] chunk : pendingChunks) {
                    processPacket(new ByteArrayCursor(chunk));
                }
                // Cleared only after every chunk was replayed. If replay fails, the handler is
                // failed instead.
                pendingChunks = null;
            } catch (Exception e) {
                FileLogger.error("ClientToProxyChannel", e,
                        "Exception in pairConnected. CLosing connection.");
                handler.fail(e);
            }
        }

        // if we've exceeded the max pending bytes, start reading again
        if (pendingBytes > 32768) {
            // Undoes the pauseRead from bufferPending, which used the same 32768-byte threshold.
            super.resumeRead();
        }
    }

    /**
     * Queues data that arrives before pairing; null and empty chunks are ignored. Reads are paused
     * once more than 32768 bytes are queued, which bounds the memory held per connection.
     */
    private void bufferPending(byte[] chunk) {
        
        if (chunk == null || chunk.length == 0) {
            return;
        }

        if (pendingChunks == null) {
            pendingChunks = new ArrayList<byte[]>(4);
        }

        pendingChunks.add(chunk);
        pendingBytes += chunk.length;

        // if we've exceeded the max pending bytes, stop reading
        if (pendingBytes > 32768) {
            pauseRead();
        }
    }

    /**
     * Handles packets received from the client.
     * Initial lines and headers are rewritten and then passed to the gateway
     * on pairing. Upon parsing the headers, we check whether there is a
     * configuration that matches the request, or tunnel the connection.
     */
    @Override
    protected void processPacket(ByteArrayCursor cursor) {

        // onData calls this in a loop until the cursor is empty, so every branch must consume
        // bytes or change state.
        switch (state) {
            case SKIP_CONTROL_CHARS:
                skipLeadingWhitespace(cursor, ChannelReadState.READ_INITIAL);
                break;

            case READ_INITIAL:
                readInitialLine(cursor);
                break;

            case READ_HEADERS:
                readHeaderLines(cursor);
                break;

            case PAIRING:

                // buffer the data until the channels are paired
                bufferPending(cursor.readRemaining());
                break;

            case READ_VARIABLE_LENGTH_CONTENT:

                pairedChannel.onDataReceived(cursor.readRemaining());
                break;

            case READ_FIXED_LENGTH_CONTENT:
                // bytesRead accumulates across packets, and the request completes once it reaches
                // contentLength.
                int toRead = (int) Math.min(cursor.remaining(), contentLength - bytesRead);
                byte[] content = cursor.readBytes(toRead);
                this.bytesRead += content.length;
                pairedChannel.onDataReceived(content);
                if (bytesRead >= contentLength) {
                    setState(ChannelReadState.READ_COMPLETED);
                    finishRequest();
                }
                break;

            case READ_CHUNK_SIZE:
                readChunkSize(cursor);
                break;

            case READ_CHUNKED_CONTENT:
                readChunkedContent(cursor);
                break;

            case READ_CHUNK_DELIMITER:
                readChunkDelimiter(cursor);
                break;

            case READ_CHUNK_FOOTER:
                readChunkFooter(cursor);
                break;
                
            case READ_COMPLETED:
                // Once the request is complete, further client bytes are discarded.
                cursor.skipToEnd();
                break;

            default:
                throw new RuntimeException("Invalid state for packetReceived: " +
                        state);
        }
    }
    
    /**
     * Answers a CONNECT with 200 before the gateway is involved. A host without config is tunneled
     * as raw bytes through a gateway connection. A host with config has TLS terminated here, and
     * the decrypted request is parsed again from SKIP_CONTROL_CHARS.
     */
    private void connectTunnel(final String hostHeader) {
        
        lineBuffer.clear();
        lineBuffer.appendSequence("HTTP/1.1 200 OK\r\n");
        lineBuffer.appendSequence("Host: ");
        lineBuffer.appendSequence(hostHeader);
        lineBuffer.appendSequence("\r\n");
        lineBuffer.appendSequence("Proxy-agent: ExampleAgent/1.0\r\n");
        lineBuffer.appendSequence("Connection: Keep-Alive\r\n");
        lineBuffer.appendSequence("Proxy-Connection: Keep-Alive\r\n");
        lineBuffer.appendSequence("\r\n");

        byte[] lineBytes = lineBuffer.toBytes();
        // Cleared so the reply text cannot end up in the next line read.
        lineBuffer.clear();

        WriteStatus status = handler.write(lineBytes);
        
        // connectHost usually carries a port, e.g. "example.com:443", so the port is stripped
        // before the lookup.
        if (null == ProxyManagerImpl.INSTANCE.findParamsForUrl(stripPort(connectHost))) {

            // go straight to reading content, passing to the buffer until the
            // gateway connection is available.
            enterPairing(null, ChannelReadState.READ_VARIABLE_LENGTH_CONTENT);

        } else {
            tunneled = true;
            // Marks the connection so that a second CONNECT inside the TLS session is rejected in
            // readInitialLine.
            setState(ChannelReadState.SKIP_CONTROL_CHARS);

            // The handshake must start only after the 200 reply is written. When the write did not
            // flush at once, the handshake is queued on the handler instead.
            if (status == WriteStatus.FLUSHED) {
                ((SecureConnection) handler).beginHandshake();
                handler.flushHandshake();
            } else {
                handler.enqueue(new Runnable() {
                    
                    @Override
                    public void run() {

                        try {
                            ((SecureConnection) handler).beginHandshake();
                            handler.flushHandshake();
                        } catch (RuntimeException e) {
                            FileLogger.error("ClientToProxyChannel", e,
                                    "Error in beginHandshake. CLosing connection.");
                            handler.fail(e);
                        }
                        
                    }

                });
            }
        
        }
    }

    /**
     * Cuts at the first colon, e.g. "host:8443" gives "host"; a host without a colon is returned
     * unchanged.
     */
    private static String stripPort(String host) {

        int idx = host.indexOf(':');
        return (-1 != idx) ? host.substring(0, idx) : host;
    }

    /**
     * Looks up the GatewayConfig for this request and initializes the cipher
     * for decryption.
     */
    private void lookupRoute() {
        // A CONNECT request is routed by the tunnel host, any other request by the host of the
        // parsed URI.
        String host = (this.connectHost != null)
                ? stripPort(this.connectHost) : requestUri.getHost();
        List<GatewayConfig> configs = ProxyManagerImpl.INSTANCE.findAllParamsForUrl(host);

        if (configs.size() == 1) {
            // we have configuration for this host, so encrypt.
            this.route = configs.get(0);
            this.hasRoute = true;

        } else if (configs.size() > 1) {
            // When several configs match one host, the request's identifier picks one; a missing
            // or unknown identifier falls back to the first.
            String id = headers.getIdentifier();
            if (!TextUtils.isEmpty(id)) {
                route = ProxyManagerImpl.INSTANCE.findByIdentifier(id);
                if (route == null) {
                    // Unknown identifier, fall back to the first config.
                    route = configs.get(0);
                }
            } else {
                // There was no identifier given.  Choose the first one.
                route = configs.get(0);
            }
            hasRoute = true;
        } else {
            route = null;
            hasRoute = false;
        }

        // While the manager is disabled, a route is dropped unless its config is alwaysEnabled.
        if (hasRoute && !route.alwaysEnabled && !ProxyManagerImpl.INSTANCE.isEnabled()) {
            hasRoute = false;
            route = null;
        }

        // Called even without a route. initCipher then creates no cipher and data passes through
        // unchanged.
        initCipher(Cipher.DECRYPT_MODE);
    }

    /**
     * Tries three parsers in order: URI, then URL for "http..." targets that URI rejects, then a
     * bare path and query. Whenever a URI is rebuilt, it is written back to requestLine[1] so the
     * forwarded request line matches. A leading dot in the host is removed, e.g. ".example.com"
     * becomes "example.com".
     */
    private URI parseRequestUri() {
        URI result;

        /*
         * first pattern: get all fields from http://host:port/ style uris
         */
        try {
            result = new URI(requestLine[1]);

            // handle dots in host name by stripping off original dot
            if (result.getHost() != null && result.getHost().startsWith(".")) {
            
                UriBuilder builder = new UriBuilder(result);
                
                builder.setHost(result.getHost().substring(".".length()));
                result = builder.build();
                
                requestLine[1] = result.toASCIIString();
            }
            
        } catch (Exception e) {

            try {

                if (requestLine[1].startsWith("http")) {

                    /*
                     * second pattern: first attempt to construct a url and then get out
                     * the required components.
                     */
                    URL url = new URL(requestLine[1]);
                    
                    // handle dots in host name by stripping off original dot
                    String host = url.getHost();
                    if (host != null && host.startsWith(".")) {
                        host = host.substring(".".length());
                    }
                    
                    // The multi-argument URI constructor quotes characters that made the
                    // single-argument form fail.
                    result = new URI(url.getProtocol(), url.getUserInfo(),
                            host, url.getPort(), url.getPath(), url.getQuery(),
                            url.getRef());
                    
                    requestLine[1] = result.toASCIIString();

                } else {

                    /*
                     * last pattern: grab the path and query, but leave out all other
                     * components
                     */
                    String path = (requestLine[1].contains("?")) 
                            ? requestLine[1].substring(0, requestLine[1].indexOf("?")) 
                                : requestLine[1];
                    String query = (requestLine[1].contains("?")) 
                            ? requestLine[1].substring(requestLine[1].indexOf("?") + 1) 
                                : null;
                    
                    // Path and query are decoded first because this constructor encodes them
                    // again, e.g. "/a%20b" is decoded to "/a b" and written back as "/a%20b".
                    result = new URI(null, null, null, -1, URLDecoder.decode(path,
                                    "UTF-8"),
                            (query != null) ? URLDecoder.decode(query, "UTF-8") : null,
                                    null);
                    
                    requestLine[1] = result.toASCIIString();
                }
                
            } catch (Exception e1) {
                throw new RuntimeException(
                        "Error in parsing URI " + requestLine[1], e1);
            }
        }

        return result;
    }

    /**
     * Returns false while the line is incomplete, and the partial line stays in lineBuffer for the
     * next packet. Lines over 8000 characters throw.
     */
    private boolean readInitialLine(ByteArrayCursor cursor) {

        if (!readLine(lineBuffer, cursor, 8000)) {
            return false;
        }
        String buffer = lineBuffer.toString();
        lineBuffer.clear();

        this.requestLine = splitRequestLine(buffer);
        if (requestLine.length < 3) {
            throw new RuntimeException("Invalid initialLine: " + buffer);
        }

        if (!"CONNECT".equals(requestLine[0])) {
            requestUri = parseRequestUri();
            setState(ChannelReadState.READ_HEADERS);
        } else {
            if (tunneled) {
                throw new RuntimeException("Recursive CONNECT received.");
            }
            // The header lines that follow a CONNECT line are discarded, not parsed.
            cursor.skipToEnd();

            this.connectHost = requestLine[1];
            // Cleared so the gateway connection receives a null request line for a tunnel.
            this.requestLine = null;
            connectTunnel(this.connectHost);
        }

        return true;
    }

    /**
     * Takes the request headers that have been parsed, and rewrites them.
     * Strips out the "sdch" compression, removes the "Proxy-Connection" and
     * hop-by-hop headers, and sets "Connection: keep-alive".
     */
    private void rewriteRequestHeaders() {
        String encoding =
                headers.get("Accept-Encoding");
        if (encoding != null && !encoding.isEmpty()) {
            // E.g. "gzip,sdch" becomes "gzip".
            encoding = encoding.replace(",sdch", "").replace("sdch", ""); // reject SDCH
            headers.set("Accept-Encoding", encoding);
        }
        
        if (headers.has("Proxy-Connection")) {
        	headers.remove("Proxy-Connection");
        }
        
        // remove the headers listed in the Connection header
        if (headers.has("Connection")) {

        	// Every name listed in every Connection header is removed, e.g. "close, X-Foo" removes
        	// both.
        	for (String hopByHop : headers.getAll("Connection")) {
        	    
        		for (String hop : hopByHop.split(",")) {
        			headers.remove(hop);
        		}
        		
        	}
        	
        }
        
        // reassign the Host header to strip off the dot
        String host = headers.getHost();
        if (host != null && host.startsWith(".")) {
            headers.setHost(host.substring(".".length()));
        }
        
        // strip off hop by hop headers      
        for (String hopByHop : headers.names()) {
            if (isHopByHop(hopByHop)) {
                headers.remove(hopByHop);
            }
        }
        
        // Added last, because the hop-by-hop pass above removes any Connection header.
        headers.set("Connection", "keep-alive");
    }
    
    /**
     * Rewrites the headers, looks up the route and enters pairing.  Any
     * data left in the cursor is buffered until the channels are paired.
     * @see ProxyChannel#readHeaderLines(unnamed.ByteArrayCursor)
     */
    @Override
    protected boolean readHeaderLines(ByteArrayCursor cursor) {

        // Returns false until the blank line ending the headers arrives; partial headers stay
        // buffered across packets.
        if (!super.readHeaderLines(cursor)) {
            return false;
        }
        
        rewriteRequestHeaders();
        
        // Look up a GatewayConfig for this connection.
        lookupRoute();

        // Determine if we should keep the connection alive.
        try {
            String keepAliveHeader = headers.getFlagValue();
            // A missing or non-numeric value throws and leaves keepAlive unchanged.
            keepAlive = 1 == Integer.valueOf(keepAliveHeader);
        } catch (Exception e) {
            // Use default value.
        }

        ChannelReadState afterPairingState;
        if (!hasRoute) {
            // We don't know the content length and cannot handle keep-alive,
            // just pass the rest of the content through.
            afterPairingState = ChannelReadState.READ_VARIABLE_LENGTH_CONTENT;

        } else if (headers.isChunked()) {
            // chunked encoding
            bufferPending(cursor.readRemaining());
            afterPairingState = ChannelReadState.READ_CHUNK_SIZE;

        } else {
            // A missing Content-Length counts as 0, so the request is treated as having no body.
            contentLength = headers.getContentLength(0);
            byte[] data = cursor.readRemaining();              
            
            if (contentLength > 0) {
                // buffer the content until the channels are paired
                bufferPending(data);
                afterPairingState = ChannelReadState.READ_FIXED_LENGTH_CONTENT;
            } else {
                // no content to read
                afterPairingState = ChannelReadState.READ_COMPLETED;
            }
        }

        lineBuffer.clear();
        HeaderWriter.write(headers, lineBuffer);

        lineBuffer.appendSequence("\r\n");

        // Only the no-route branch still has body bytes in the cursor here; they travel with the
        // headers as firstBytes.
        enterPairing(NioUtils.concatBytes(lineBuffer.toBytes(), cursor.readRemaining()),
                afterPairingState);
        return true;
    }
    
    /**
     * Creates a new GatewayConnection, and cleans up buffers and other local
     * storage.
     * @param firstBytes
     * @param afterPairingState
     */
    private void enterPairing(byte[] firstBytes, ChannelReadState afterPairingState) {

        // PAIRING makes processPacket queue incoming data, and onPaired later applies nextState.
        // The last-but-one flag tells the gateway whether the request is already complete.
        this.setState(ChannelReadState.PAIRING);
        this.nextState = afterPairingState;
        pairedChannel = new GatewayConnection(this, requestLine,
                connectHost, requestUri, firstBytes,
                afterPairingState == ChannelReadState.READ_COMPLETED, keepAlive);

        // all done with the headers, etc.; the line buffer is still needed
        // to read chunk sizes and footers
        lineBuffer.clear();
        requestUri = null;
        connectHost = null;
        headers = null;
        requestLine = null;
    }

    /**
     * Chunk-size lines are capped at 20 characters. readLine drops the line ending, so a CRLF is
     * appended before forwarding, e.g. "1a;ext" forwards as "1a;ext\r\n" and sets 26 bytes to
     * read.
     */
    private boolean readChunkSize(ByteArrayCursor cursor) {

        if (!readLine(lineBuffer, cursor, 20)) {
            return false;
        }

        chunkRemaining = parseChunkSize(lineBuffer.toString());

        // write the \r\n back
        lineBuffer.appendSequence("\r\n");

        pairedChannel.onDataReceived(lineBuffer.toBytes());
        lineBuffer.clear();

        // A zero size marks the last chunk; trailer headers follow.
        if (chunkRemaining == 0) {
            setState(ChannelReadState.READ_CHUNK_FOOTER);
        } else {
            setState(ChannelReadState.READ_CHUNKED_CONTENT);
        }

        return true;
    }

    private boolean readChunkedContent(ByteArrayCursor cursor) {

        // A chunk may span several packets, so chunkRemaining carries over between calls.
        int readSize = Math.min(chunkRemaining, cursor.remaining());

        if (readSize > 0) {
            pairedChannel.onDataReceived(cursor.readBytes(readSize));
            chunkRemaining -= readSize;

            if (chunkRemaining == 0) {
                this.setState(ChannelReadState.READ_CHUNK_DELIMITER);
            }
        }

        return true;
    }

    /**
     * Consumes the line ending after chunk data up to its \n and forwards a plain CRLF in its
     * place. Returns false, keeping the state, when the packet ends first.
     */
    private boolean readChunkDelimiter(ByteArrayCursor cursor) {

        while (cursor.hasRemaining()) {

            if (cursor.readByte() == '\n') {
                // we got the newline. write the \r\n back
                pairedChannel.onDataReceived(crlf);
                setState(ChannelReadState.READ_CHUNK_SIZE);
                return true;
            }

        }
        // didn't find \n
        return false;
    }

    private boolean readChunkFooter(ByteArrayCursor cursor) {

        // Trailers reuse the header reader, which starts a new header map because enterPairing
        // cleared headers.
        if (!super.readHeaderLines(cursor)) {
            return false;
        }

        // we've read all the headers. write them onto the gateway connection.
        lineBuffer.clear();
        HeaderWriter.write(headers, lineBuffer);
        lineBuffer.appendSequence("\r\n");

        pairedChannel.onDataReceived(lineBuffer.toBytes());

        lineBuffer = null;
        headers = null;

        setState(ChannelReadState.READ_COMPLETED);
        finishRequest();
        return true;
    }

    /**
     * Decrypts data from the paired channel, inflating it if needed, and
     * writes it to the client.
     */
    @Override
    public void onDataReceived(byte[] data) {

        // Data from an encrypted gateway channel is decrypted, then inflated, before reaching the
        // client.
        if (pairedChannel.encrypted) {
            respond(inflate(doCipher(data), false));
        } else {
            respond(doCipher(data));
        }
    }

    /**
     * Stops the paired channel and flushes pending writes.
     */
    @Override
    public void close() {

        // Stops reading on the paired channel, then flushes pending writes to the client.
        if (pairedChannel != null) {
            pairedChannel.stopReading();
            pairedChannel = null;
        }

        handler.flushWrites();
    }

    /**
     * Pass the signal to complete the request to the gateway channel.
     */
    private void finishRequest() {

        // If the body ends while still pairing, there is no paired channel to notify yet.
        if (this.state == ChannelReadState.PAIRING) {
            setState(ChannelReadState.READ_COMPLETED);
        } else if (pairedChannel != null) {
            pairedChannel.finishResponse();
        }
    }

    @Override
    void stopReading() {
        if (handler != null) {
            handler.closeWrites();
        }
    }

    /**
     * Flushes the cipher buffers.  Responds to the request with any results,
     * if appropriate.
     */
    @Override
    public void finishResponse() {
        if (handler != null) {
            // Passes the final cipher bytes and ends the inflater, so no inflate call may follow
            // on this channel.
            if (pairedChannel.encrypted) {
                respond(inflate(doCipherFinal(), true));
            } else {
                respond(doCipherFinal());
            }
            handler.closeWrites();
        }
        
        pairedChannel = null;
    }

    @Override
    public void abort() {
        if (handler != null) {
            handler.flushWrites();
            if (pairedChannel != null) {
                pairedChannel.abort();
                pairedChannel = null;            
            }
        }
    }

    /**
     * Writes content to the client.
     */
    @Override
    public void respond(byte[] data) {
        // Empty data and a closed or detached handler are ignored silently.
        if (data == null || data.length == 0 || handler == null ||
                !handler.isOpen()) {
            return;
        }
        
        // Writing to the client while pairing or disconnected is a state error.
        switch (state) {
        case PAIRING:
        case DISCONNECTED:
            throw new RuntimeException(
                    "Invalid state for respond: " + state);

        default:
            handler.beginWrite();
            handler.write(data);
            break;
        }
    }

}
