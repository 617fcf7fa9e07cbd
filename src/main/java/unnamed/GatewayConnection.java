/*
 * Relays one HTTP exchange between a client-side channel (pairedChannel) and an upstream socket.
 * The request goes out directly, through a raw tunnel, or wrapped as an encrypted chunked POST to
 * a gateway route. The constructor picks the upstream address and looks for a pooled connection
 * keyed by address and TLS flag, then prebuilds the outgoing bytes in requestBytes. flushHeader
 * writes those bytes, either at once on a pool hit or later from onReady or onIdle. processPacket
 * then runs a state machine over the status line, headers and body framing, sharing lineBuffer,
 * headers and state with the base class. finishResponse returns the socket to the pool or marks it
 * for disconnect. Client data going upstream passes through onDataReceived and respond, which
 * cipher and chunk-frame it when a route is present.
 */
package unnamed;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Upstream half of a proxied exchange: pairedChannel is the client half, which supplies request
 * data and receives whatever this object parses from the upstream response.
 */
public class GatewayConnection extends ProxyChannel<ServerChannelState, ChannelReadState> {
    /**
     * Pool key for this socket. It is set to null when the response is not HTTP/1.1 or carries
     * Connection: close, so finishResponse closes the socket instead of returning it to the pool.
     */
    ProxyRouteKey connectionKey;
    private String requestId;
    /**
     * Stays -1 until readInitialLine parses the status line; hasNoBody reads it afterwards to
     * choose the body framing.
     */
    private int statusCode = -1;
    /**
     * Set only by connectTunnel; it makes flushHeader jump straight to
     * READ_VARIABLE_LENGTH_CONTENT, so upstream bytes are relayed without any HTTP parsing.
     */
    private boolean tunneling = false;
    /**
     * Built once by writeRequest and consumed by flushHeader, which nulls it after writing.
     */
    private byte[] requestBytes;
    private boolean fromPool = false;
    /**
     * Host without its port, used as the site name on SSL error pages and in the
     * untrusted-certificate callback.
     */
    private String hostName;
    /**
     * Suppresses only the auth-failure callback for gateway error code 3001 on a 200 response; the
     * 401 path calls the listener regardless.
     */
    private boolean skipCallback;
    /**
     * Zero-size chunk plus an empty trailer section, which ends a chunked body.
     */
    private static final byte[] CHUNK_TERMINATOR = "0\r\n\r\n".getBytes();
    /**
     * Framing headers dropped from forwarded chunk trailers by stripFramingHeaders; names are
     * compared case-insensitively.
     */
    private static final List<String> HOP_BY_HOP_HEADERS = Arrays.asList(new String[]{"Content-Length", "Transfer-Encoding", "Trailer"});
    /**
     * Passed to respond at the end of a request; with a route it is framed as "0" CRLF CRLF, the
     * terminating chunk.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * A null baseURI selects the raw tunnel path, where no request is prebuilt. Otherwise the
     * upstream socket is chosen and the request serialized before anything is written. The request
     * cannot be written here on a cache miss, because the socket is not open until onReady.
     */
    GatewayConnection(ClientToProxyChannel pairedChannel, String[] requestInfo, String host, URI baseURI, byte[] request, boolean lastChunk, boolean tunnelDownload) {
        super(pairedChannel);
        this.skipCallback = tunnelDownload;
        if (baseURI == null) {
            connectTunnel(host);
        } else {
            connect(baseURI, host);
            writeRequest(requestInfo, host, request, lastChunk);
            hostName = host;
            // Strips the port for display, so "intranet:8443" becomes "intranet".
            if (hostName != null && hostName.contains(":")) {
                hostName = hostName.substring(0, hostName.indexOf(":"));
            }
        }
        // A pooled handler is already open and belongs to an earlier owner. It is rebound to this
        // object, and the request is written now instead of waiting in WAITING_CONNECTION.
        if (fromPool) {
            this.handler.setOwner(this);
            setState(ServerChannelState.CONNECTED);
            this.pairedChannel.handler.markConnected();
            flushHeader();
            FileLogger.debug("MaaS360GatewaySDK", "Found a connection from cache.");
            return;
        }
        FileLogger.debug("MaaS360GatewaySDK", "Connection cache miss. Creating a new connection.");
    }

    /**
     * Performs a DNS lookup; a checked UnknownHostException is rethrown unchecked through
     * sneakyThrow, so callers need no throws clause.
     */
    private InetAddress resolveHost(final String host) {
        try {
            return InetAddress.getByName(host);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * URI.getPort returns -1 when no port is written. The default then follows the TLS flag: a
     * tunneled (TLS) connection gets 443, a plain one 80.
     */
    private InetSocketAddress createSocketAddress(final URI baseURI) {
        int port = baseURI.getPort();
        if (-1 == port) {
            if (this.tunneled) {
                port = 443;
            } else {
                port = 80;
            }
        }
        return new InetSocketAddress(resolveHost(baseURI.getHost()), port);
    }

    /**
     * Splits at the first colon, so "server:8080" resolves "server" and uses port 8080. A
     * non-numeric port makes Integer.parseInt throw NumberFormatException. Without a colon the
     * default port comes from httpsTunnel.
     */
    private InetSocketAddress createTunnelAddress(final String host, final boolean httpsTunnel) {
        int index = host.indexOf(':');
        if (-1 != index) {
            return new InetSocketAddress(resolveHost(host.substring(0, index)),
                    Integer.parseInt(host.substring(++index)));
        } else {
            return new InetSocketAddress(host, httpsTunnel ? 443 : 80);
        }
    }

    private String formatAddress(final InetSocketAddress addr) {
        lineBuffer.clear();
        lineBuffer.appendSequence(addr.getAddress().getHostAddress()).appendSequence(":").appendSequence(Integer.toString(addr.getPort()));
        String s = lineBuffer.toString();
        lineBuffer.clear();
        return s;
    }

    /**
     * With a route, the TLS flag follows the gateway URI scheme ("https"). Without one, a non-null
     * host means the target is HTTPS, and that host:port string becomes the address. Otherwise the
     * route URI or baseURI supplies the address.
     */
    private void connect(final URI baseURI, final String host) {
        tunneled = hasRoute ? "https".equalsIgnoreCase(route.uri.getScheme()) : host != null;
        if (!hasRoute && host != null) {
            remoteAddress = createTunnelAddress(host, tunneled);
        } else {
            remoteAddress = createSocketAddress(hasRoute ? route.uri : baseURI);
        }

        connectionKey = new ProxyRouteKey(formatAddress(remoteAddress), tunneled);
        // A cache hit sets fromPool, and the constructor finishes the setup; a miss opens a new
        // socket.
        handler = ProxyConnectionManager.getInstance().getConnection(connectionKey);
        if (null != handler) {
            fromPool = true;
        } else {
            // A plain connect does not assign handler here, while connectSsl returns the handler
            // at once. Either way the state becomes WAITING_CONNECTION, the only state onReady
            // accepts.
            if (!tunneled) {
                server.connect(remoteAddress, this);
            } else {
                handler = server.connectSsl(server.getServerSslContext().createSSLEngine(), remoteAddress, this);
            }
            pairedChannel.handler.markWaiting();
            setState(ServerChannelState.WAITING_CONNECTION);
        }
    }

    /**
     * Tunnel targets default to port 443 but open a plain socket: any TLS runs end to end over the
     * raw bytes, which flushHeader relays unparsed.
     */
    private void connectTunnel(String hostName) {
        FileLogger.debug("MaaS360GatewaySDK", "Request route: TUNNELING");
        FileLogger.debug("MaaS360GatewaySDK", "Request host: ", hostName);
        tunneling = true;
        remoteAddress = createTunnelAddress(hostName, true);
        connectionKey = new ProxyRouteKey(formatAddress(remoteAddress), tunneled);
        handler = ProxyConnectionManager.getInstance().getConnection(connectionKey);
        if (null != handler) {
            fromPool = true;
        } else {
            server.connect(remoteAddress, this);
            pairedChannel.handler.markWaiting();
            setState(ServerChannelState.WAITING_CONNECTION);
        }
    }

    private static String resolveAuthority(final String baseURI, final String host) {
        try {
            String resolved;
            if (host == null) {
                final URI uri = new URI(baseURI);
                resolved = uri.getHost();
                if (uri.getPort() != -1) {
                    resolved += ":" + uri.getPort();
                }
            } else {
                resolved = host;
            }

            return resolved;
        } catch (URISyntaxException use) {
            throw new RuntimeException("Error in parsing URI " + baseURI, use);
        }
    }

    private static String extractPath(final String line) {
        try {
            final URI uri = new URI(line);
            if (uri.getScheme() != null) {
                int index = 0;

                // skip "scheme://host[:port]"
                index += uri.getScheme().length();
                index += 3;
                index += uri.getHost().length();
                if (uri.getPort() != -1) {
                    index += String.valueOf(uri.getPort()).length();
                    index++;
                }
                final String path = line.substring(index);
                return TextUtils.isEmpty(path) ? "/" : path;
            }
        } catch (URISyntaxException use) {
            throw new RuntimeException("Error in parsing URI " + line, use);
        }
        return line;
    }

    /**
     * Rebuilds the URI with a null host, so scheme, host and port are dropped and only path, query
     * and fragment remain for the POST line to the gateway; an empty path becomes "/".
     */
    private static URI toOriginForm(final URI uri) {
        try {
            String path = uri.getPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            return new URI(null, uri.getUserInfo(), null, -1, path, uri.getQuery(), uri.getFragment());
        } catch (URISyntaxException use) {
            throw new RuntimeException("Error in parsing URI " + uri, use);
        }
    }

    /**
     * Builds requestBytes in one of two shapes. With a route, it is a gateway POST header block
     * followed by the inner request line plus body, encrypted and sent as chunks. Without one, it
     * is the rewritten request line followed by the raw body. Only the request line is rebuilt, so
     * everything after it, headers included, must already be in body. requestTokens must hold at
     * least method, target and version.
     */
    private void writeRequest(final String[] requestTokens, final String host, final byte[] body, final boolean lastChunk) {
        FileLogger.debug("MaaS360GatewaySDK", "Request route: ", this.hasRoute ? "PROXY" : "DIRECT");

        final List<byte[]> output = new ArrayList<byte[]>(10);
        if (hasRoute) {
            lineBuffer.appendSequence("POST ").appendSequence(toOriginForm(route.uri).toString()).appendSequence(" HTTP/1.1\r\n");
            lineBuffer.appendSequence("Host: ").appendSequence(route.uri.getHost()).appendSequence("\r\n");

            lineBuffer.appendSequence("Transfer-Encoding: ").appendSequence("Chunked").appendSequence("\r\n");
            lineBuffer.appendSequence("Content-Type: ").appendSequence("application/octet-stream").appendSequence("\r\n");
            lineBuffer.appendSequence("Accept: ").appendSequence("*/*").appendSequence("\r\n");
            lineBuffer.appendSequence("User-Agent: MaaS36Gateway/1.0").appendSequence("\r\n");
            lineBuffer.appendSequence("MEG-REQUESTOR-TYPE: ").appendSequence(ProxyManagerImpl.INSTANCE.getConfigProvider().name()).appendSequence("\r\n");
            lineBuffer.appendSequence("Connection").appendSequence(": ").appendSequence("keep-alive").appendSequence("\r\n");
            if (route.webDav) {
                lineBuffer.appendSequence("MEG-GATEWAY-WEBDAV-REQ: 1").appendSequence("\r\n");
            }
            lineBuffer.appendSequence("MEG-REQUEST-TYPE: ").appendSequence("PROXY").appendSequence("\r\n");
            // A non-null host marks the inner target as HTTPS, which the gateway is told through
            // this header.
            if (host != null) {
                lineBuffer.appendSequence("MEG-USE-SSL: 1").appendSequence("\r\n");
            }
            // Joins the device id with the last seven decimal digits of the clock, so a time of
            // 1234567890123 ms gives the suffix 7890123.
            requestId = route.deviceId + "-" + System.currentTimeMillis() % 10000000;
            lineBuffer.appendSequence("MEG-REQ-ID: ").appendSequence(requestId).appendSequence("\r\n");
            lineBuffer.appendSequence("MEG-DEVICE-ID: ").appendSequence(route.deviceId).appendSequence("\r\n");
            if (route.mode == GatewayMode.RELAY) {
                lineBuffer.appendSequence("MEG-RL-AUTH-TOKEN: ").appendSequence(route.relayToken).appendSequence("\r\n");
            }
            lineBuffer.appendSequence("MEG-GW-AUTH-TOKEN: ").appendSequence(route.gatewayToken).appendSequence("\r\n");

            // Reports streamOffset as it stands before doCipher runs on this request's bytes
            // below.
            lineBuffer.appendSequence("MEG-GW-IV-OFFSET: ").appendSequence(Long.toString(streamOffset)).appendSequence("\r\n");

            lineBuffer.appendSequence("MEG-PROTOCOL-VERSION: ").appendSequence("2").appendSequence("\r\n");
            // Only the host part of a "host:port" value is checked against the trusted list; a
            // host without a colon leaves hrName null.
            if (route.trustedHosts != null && route.trustedHosts.size() != 0) {
                String hrName = null;
                if (host != null && host.contains(":")) {
                    hrName = host.substring(0, host.indexOf(":"));
                }

                if (route.trustedHosts.contains(hrName)) {
                    lineBuffer.appendSequence("MEG-GW-UNTRUST-CERT: ACCEPT").appendSequence("\r\n");
                }
            }
            // The blank line ends the gateway header block; it is turned into bytes and the buffer
            // cleared before the inner request line reuses it.
            lineBuffer.appendSequence("\r\n");
            output.add(lineBuffer.toBytes());
            lineBuffer.clear();
            FileLogger.debug("MaaS360GatewaySDK", "Request Gateway: ", route.uri.toString());
            FileLogger.debug("MaaS360GatewaySDK", "Request Id: ", requestId);
        }
        final String target = extractPath(requestTokens[1]);
        FileLogger.debug("MaaS360GatewaySDK", "Request: ", requestTokens[0], " ", target);
        FileLogger.debug("MaaS360GatewaySDK", "Request host: ", resolveAuthority(requestTokens[1], host));

        lineBuffer.appendSequence(requestTokens[0]).appendSequence(" ").appendSequence(target).appendSequence(" ").appendSequence(requestTokens[2]).appendSequence("\r\n");
        final byte[] lineData = lineBuffer.toBytes();
        lineBuffer.clear();

        // The inner request line and body are ciphered together, so the gateway receives them as
        // one encrypted chunk. For example, 300 ciphered bytes produce the size line "12c".
        if (hasRoute) {
            // through the gateway the request is sent encrypted as one HTTP chunk
            byte[] data = NioUtils.concatBytes(lineData, body);
            data = doCipher(data);
            // Only the last piece finalizes the cipher and adds the terminator; otherwise later
            // client data arrives through onDataReceived and respond as further chunks.
            if (lastChunk) {
                final byte[] finalChunk = doCipherFinal();
                data = NioUtils.concatBytes(data, finalChunk);
            }
            // Empty cipher output writes no chunk at all, since a zero-size chunk would end the
            // body early.
            if (data != null && data.length > 0) {
                final byte[] changeSize = Integer.toHexString(data.length).getBytes(usAscii);
                output.add(changeSize);
                output.add(crlf);
                output.add(data);
                output.add(crlf);
            }
            if (lastChunk) {
                output.add(CHUNK_TERMINATOR);
            }
        } else {
            output.add(lineData);
            if (body != null) {
                output.add(body);
            }
        }
        this.requestBytes = NioUtils.concatList(output);
    }

    /**
     * Sends the prebuilt request, then enters the response-reading state and tells the client side
     * it is paired. SKIP_CONTROL_CHARS passes over stray CR/LF bytes before the status line.
     */
    private void flushHeader() {
        handler.write(requestBytes);
        requestBytes = null;
        setState(tunneling ? ServerChannelState.READ_VARIABLE_LENGTH_CONTENT :
                ServerChannelState.SKIP_CONTROL_CHARS);
        pairedChannel.onPaired(this);
    }

    @Override
    public void onReady() {
        // Only a pending connection may become ready. A TLS socket starts its handshake here and
        // writes nothing; a plain socket sends the request at once.
        switch (state) {
            case WAITING_CONNECTION:
                setState(ServerChannelState.CONNECTED);
                pairedChannel.handler.markConnected();
                if (tunneled) {
                    ((SecureConnection) handler).startHandshake();
                } else {
                    flushHeader();
                }
                return;
            default:
                throw new RuntimeException("Invalid state for connectionOpened: " + state);
        }
    }


    /**
     * onReady's TLS branch only starts the handshake, so TLS connections send their request from
     * here.
     */
    @Override
    public void onIdle() {
        flushHeader();
    }


    /**
     * Each state consumes what it can from the buffer and may switch state. Later bytes in the
     * same packet are handled by whatever state is current when processPacket runs again.
     */
    @Override
    protected void processPacket(ByteArrayCursor buffer) {
        switch (state) {
            case SKIP_CONTROL_CHARS:
                skipLeadingWhitespace(buffer, ServerChannelState.READ_INITIAL);
                break;
            case READ_INITIAL:
                readInitialLine(buffer);
                break;
            case READ_HEADERS:
                readHeaderLines(buffer);
                break;
            // Counts bytes against Content-Length and completes the exchange as reusable once the
            // count reaches it.
            case READ_FIXED_LENGTH_CONTENT:
                final byte[] bufBytes = buffer.readRemaining();
                bytesRead += bufBytes.length;
                pairedChannel.onDataReceived(bufBytes);
                if (bytesRead >= contentLength) {
                    finishResponse(true);
                }
                break;
            // This state has no end marker; the body ends only when the connection ends.
            case READ_VARIABLE_LENGTH_CONTENT:
                pairedChannel.onDataReceived(buffer.readRemaining());
                break;
            case READ_CHUNK_SIZE:
                readChunkSize(buffer);
                break;
            case READ_CHUNKED_CONTENT:
                readChunkData(buffer);
                break;
            case READ_CHUNK_DELIMITER:
                readChunkDelimiter(buffer);
                break;
            case READ_CHUNK_FOOTER:
                readChunkFooter(buffer);
                break;
            // Discards anything the server sends after the exchange is over.
            case WAITING_DISCONNECT:
                buffer.skipToEnd();
                break;
            default:
                throw new RuntimeException("Invalid state for packetReceived: " + state);
        }
    }

    /**
     * Reads a status line of at most 8000 bytes. Without a route, the line is forwarded verbatim
     * with its CRLF restored. With a route, the status is the gateway's own: 200 and 502 go on to
     * header parsing, where 502 details are read. Any other status answers the client with a
     * generated HTML page and ends the exchange as not reusable.
     */
    private boolean readInitialLine(final ByteArrayCursor buffer) {
        boolean ready = false;

        if (readLine(lineBuffer, buffer, 8000)) {
            String title = LocalizedStrings.getLocalizedString("webpageNotAvailable", "Webpage not available");
            final String POPUP_HEAD = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>" + title + "</title></head><body>" +
                    "<h2>" + title + "</h2>" +
                    "<p>" + LocalizedStrings.getLocalizedString("webpageLoadFailed", "The webpage could not be loaded because:") + "</p>" +
                    "<p>";

            final String[] tokens = splitRequestLine(lineBuffer.toString());
            if (tokens.length < 3) {
                throw new RuntimeException("Invalid initialLine: " + tokens);
            }

            // A non-numeric status makes Integer.valueOf throw NumberFormatException out of packet
            // processing.
            statusCode = Integer.valueOf(tokens[1]);
            // Only HTTP/1.1 responses keep their pool key, so HTTP/1.0 sockets are closed after
            // the response.
            if (!"HTTP/1.1".equalsIgnoreCase(tokens[0])) {
                connectionKey = null;
            }

            setState(ServerChannelState.READ_HEADERS);
            if (!hasRoute) {
                lineBuffer.appendSequence("\r\n");
                pairedChannel.onDataReceived(lineBuffer.toBytes());
            } else {
                switch (statusCode) {
                    case 401:
                        FileLogger.warn("MaaS360GatewaySDK", "Request Id: " + requestId, " received error: " + statusCode);
                        String body = LocalizedStrings.getLocalizedString("gatewayUnauthErrorBody", "Authentication Timed Out. Enter your Corporate credentials to authenticate again.");
                        sendErrorPage("HTTP/1.1 401 Unauthorized Gateway", "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>Authentication Timed Out</title></head><body>" +
                                "<h2>Webpage not available</h2>" +
                                "<p>The webpage could not be loaded because:</p>" +
                                "<p>" + body + "</p></body></html>");
                        finishResponse(false);
                        // The listener is told about the expired authentication after the client
                        // has received the error page.
                        GatewayAuthListener callback = ProxyManagerImpl.INSTANCE.getEventListener();
                        if (callback != null) {
                            callback.onAuthFailure(route.identifier, 401);
                        }
                        break;
                    case 504:
                        FileLogger.warn("MaaS360GatewaySDK", "Request Id: " + requestId, " received error: " + statusCode);
                        body = LocalizedStrings.getLocalizedString("gatewayTimeoutBody", "Unable to reach Enterprise Gateway. Try again. If the problem persists, contact your IT Administration for assistance.");
                        sendErrorPage("HTTP/1.1 504 Gateway Timeout", POPUP_HEAD + body + "</p></body></html>");
                        finishResponse(false);
                        break;
                    case 502:
                        break;
                    case 200:
                        break;
                    default:
                        FileLogger.warn("MaaS360GatewaySDK", "Request Id: " + requestId, " received error: " + statusCode);
                        body = LocalizedStrings.getLocalizedString("unknownErrorBody", "Unknown Gateway Error. Try again. If the problem persists, contact your IT Administration for assistance.");
                        sendErrorPage("HTTP/1.1 " + statusCode + " Failed", POPUP_HEAD + body + "</p></body></html>");
                        finishResponse(false);
                        break;
                }
            }
            lineBuffer.clear();
            ready = true;
        }
        return ready;
    }


    /**
     * Sends a complete response to the client. Content-Length counts UTF-8 bytes, not characters,
     * so "é" counts as 2.
     */
    private void sendErrorPage(String initialLine, String body) {
        lineBuffer.clear();
        lineBuffer.appendSequence(initialLine);
        lineBuffer.appendSequence("\r\n");
        lineBuffer.appendSequence("Content-Type: text/html; charset=UTF-8");
        lineBuffer.appendSequence("\r\n");
        lineBuffer.appendSequence("Content-Length: ");
        final byte[] bodyBytes = body.getBytes(Charset.forName("UTF-8"));
        lineBuffer.appendSequence(String.valueOf(bodyBytes.length));
        lineBuffer.appendSequence("\r\n");
        lineBuffer.appendSequence("\r\n");
        pairedChannel.respond(NioUtils.concatBytes(lineBuffer.toBytes(), bodyBytes));
    }

    /**
     * Prepares direct-mode headers for forwarding. Headers named in Connection values are removed,
     * then those isHopByHop matches, and a Date header is added when the server sent none.
     */
    private void stripHopHeaders() {
        if (headers.has("Connection")) {
            for (final String val : headers.getAll("Connection")) {
                for (final String tok : val.split(",")) {
                    headers.remove(tok);
                }
            }
        }

        for (final String name : headers.names()) {
            if (isHopByHop(name)) {
                headers.remove(name);
            }
        }

        if (!headers.has("Date")) {
            headers.setDate(new Date());
        }

        headers.seal(true, false);
    }

    /**
     * 1xx, 204, 205 and 304 responses never carry a body, whatever their headers say; the initial
     * -1 matches none of these.
     */
    private boolean hasNoBody() {
        if (statusCode >= 100 && statusCode < 200) {
            return true;
        }

        switch (statusCode) {
            case 204:
            case 205:
            case 304:
                return true;
        }

        return false;
    }

    /**
     * Decides body framing in priority order: bodiless status, then chunked, then Content-Length,
     * then read until close. Content-Length 0 yields WAITING_DISCONNECT, and readHeaderLines then
     * finishes the exchange as valid, so the socket can still be pooled.
     */
    private ServerChannelState nextReadState() {
        if (hasNoBody()) {
            return ServerChannelState.WAITING_DISCONNECT;
        }

        if (headers.isChunked()) {
            return ServerChannelState.READ_CHUNK_SIZE;
        }

        contentLength = headers.getContentLength(-1);
        if (contentLength >= 0) {
            return (contentLength > 0) ? ServerChannelState.READ_FIXED_LENGTH_CONTENT
                    : ServerChannelState.WAITING_DISCONNECT;
        }

        return ServerChannelState.READ_VARIABLE_LENGTH_CONTENT;
    }


    @Override
    protected boolean readHeaderLines(ByteArrayCursor buffer) {
        if (super.readHeaderLines(buffer)) {
            String title = LocalizedStrings.getLocalizedString("webpageNotAvailable", "Webpage not available");
            final String POPUP_HEAD = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>" + title + "</title></head><body>" +
                    "<h2>" + title + "</h2>" +
                    "<p>" + LocalizedStrings.getLocalizedString("webpageLoadFailed", "The webpage could not be loaded because:") + "</p>" +
                    "<p>";

            if (connectionKey != null) {
                final String value = this.headers.get("Connection");
                if (value != null && "close".equalsIgnoreCase(value)) {
                    connectionKey = null;
                }
            }

            if (!hasRoute) {
                stripHopHeaders();
                lineBuffer.clear();
                HeaderWriter.write(this.headers, lineBuffer);
                lineBuffer.appendSequence("\r\n");
                pairedChannel.onDataReceived(lineBuffer.toBytes());
            } else {
                final String serviced = this.headers.get("MEG-GW-SERVICED-BY");

                if (route.mode == GatewayMode.RELAY) {
                    final String relayServiced = this.headers.get("MEG-RL-SERVICED-BY");
                    FileLogger.debug("MaaS360GatewaySDK", "Request Id: " + requestId + " Serviced by Gateway node: " +
                            serviced + " Relay node: " + relayServiced);
                } else {
                    FileLogger.debug("MaaS360GatewaySDK", "Request Id: " + requestId + " Serviced by Gateway node: " + serviced);
                }

                switch (statusCode) {
                    case 200:
                        try {
                            final String unCompressData = this.headers.get("MEG-COMPRESSED");
                            // Only "1" sets encrypted. A missing or non-numeric header makes
                            // Integer.valueOf throw NumberFormatException, which is caught,
                            // leaving encrypted unchanged.
                            encrypted = Integer.valueOf(unCompressData) == 1;
                            FileLogger.debug("MaaS360GatewaySDK", "Request Id: " + requestId + " Response compressed: " + String.valueOf(encrypted));
                        } catch (NumberFormatException ignore) {
                        }

                        int gwErrorCode = -1;
                        try {
                            final String errorCode = this.headers.get("MEG-GW-ERROR-CODE");
                            gwErrorCode = Integer.valueOf(errorCode);
                        } catch (NumberFormatException ignore) {
                        }
                        // Code 3001 notifies the listener, unless skipCallback is set, but the 200
                        // response is still forwarded normally.
                        if (gwErrorCode == 3001) {
                            FileLogger.warn("MaaS360GatewaySDK", "Request Id: " + requestId, " received error: " + "3001");
                            GatewayAuthListener callback = ProxyManagerImpl.INSTANCE.getEventListener();
                            if (callback != null && !skipCallback) {
                                callback.onAuthFailure(route.identifier, 200);
                            }
                        }
                        break;
                    case 502:
                        gwErrorCode = -1;
                        try {
                            final String errorCode = this.headers.get("MEG-GW-ERROR-CODE");
                            gwErrorCode = Integer.valueOf(errorCode);
                        } catch (NumberFormatException ignore) {
                        }

                        String title1 = hostName;
                        final String gwErrorMsg = this.headers.get("MEG-GW-ERROR-MSG");
                        FileLogger.warn("MaaS360GatewaySDK", "Request Id: " + requestId + " received error: " + gwErrorCode + ", message: " + gwErrorMsg);
                        String body = POPUP_HEAD + "</p></body></html>";
                        String errorCode;
                        // Each gateway error code selects a reason and a localized body; every
                        // branch sends a 502 status line carrying that reason.
                        switch (gwErrorCode) {
                            case 1001:
                                String reason = "Internal Error";
                                errorCode = "HTTP/1.1 502 " + reason;
                                body = LocalizedStrings.getLocalizedString("internalErrorBody", "Internal Gateway Error. Try again. If the problem persists, contact your IT Administration for assistance.");
                                body = POPUP_HEAD + body + "</p></body></html>";
                                break;
                            case 1002:
                                reason = "Unknown Host";
                                errorCode = "HTTP/1.1 502 " + reason;
                                body = LocalizedStrings.getLocalizedString("unknownHostErrorBody", "Unable to reach the Intranet website. Check if the specified URL is valid and try again. If the problem persists, contact your IT Administration for assistance.");
                                body = POPUP_HEAD + body + "</p></body></html>";
                                break;
                            case 1003:
                                int SSLError = -1;
                                try {
                                    final String errorCodeStr = this.headers.get("MEG-GW-CERT-ERROR-CODE");
                                    SSLError = Integer.valueOf(errorCodeStr);
                                } catch (NumberFormatException ignore) {
                                }
                                boolean handleCert = false;
                                try {
                                    final String value = this.headers.get("MEG-GW-HANDLE-UNTRUSTED-CERT");
                                    handleCert = Boolean.valueOf(value);
                                } catch (Exception ignoreEx) {
                                }

                                // Certificate error codes 1 to 5 produce the blocked-certificate
                                // page. Any other value, including a missing header (-1), produces
                                // the generic SSL page, which names the host HTML-escaped.
                                if (SSLError >= 1 && SSLError <= 5) {
                                    reason = "SSL Error";
                                    errorCode = "HTTP/1.1 502 " + reason;
                                    final String errorTitle = "SSL Error";
                                    final String CERTPOPUP_HEAD = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>" + errorTitle + "</title></head><body>" +
                                            "<h2>Website Certificate Not Trusted</h2>" +
                                            "<p>The webpage could not be loaded because:</p>" +
                                            "<p>";
                                    body = LocalizedStrings.getLocalizedString("sslUntrustedBody", "This webpage has been blocked as per corporate policy. The security certificate presented by the website is not valid. Please contact your IT administration for further assistance.");
                                    body = CERTPOPUP_HEAD + body + "</p></body></html>";
                                } else {
                                    reason = "SSL Error";
                                    errorCode = "HTTP/1.1 502 " + reason;
                                    body = LocalizedStrings.getLocalizedString("sslErrorBody", "The certificate presented by the server is not valid. MaaS360 cannot guarantee that you are indeed communicating with ");
                                    body = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>SSL Error</title></head><body>" +
                                            "<h2>Webpage not available</h2>" +
                                            "<p>The webpage could not be loaded because:</p>" +
                                            "<p>" + body + TextUtils.htmlEncode(String.valueOf(title1)) + ".</p></body></html>";
                                }

                                // The listener is asked about the certificate only when the code
                                // is 1 to 5, the host name is known and the gateway allows
                                // handling. A host already in the trusted list, or a null list, is
                                // only logged as an error.
                                if (SSLError >= 1 && SSLError <= 5 && !TextUtils.isEmpty(title1) && handleCert) {
                                    FileLogger.warn("MaaS360GatewaySDK", "Request Id: " + requestId, " received error: " + "1003", " gateway error code: " + SSLError);
                                    if (route.trustedHosts == null || route.trustedHosts.contains(title1)) {
                                        FileLogger.error("MaaS360GatewaySDK", "Getting ssl untrusted error for trusted site: ", title1, " for Request Id: " + requestId, " failed with SSL error: " + SSLError);
                                    } else {
                                        CertTrustCallback callback = ProxyManagerImpl.INSTANCE.getStatusListener();
                                        if (callback != null) {
                                            callback.onUntrustedCert(title1, SSLError);
                                        }
                                    }
                                }
                                break;
                            case 1004:
                                reason = "Resource Timeout";
                                errorCode = "HTTP/1.1 502 " + reason;
                                body = LocalizedStrings.getLocalizedString("resourceTimeoutBody", "Unable to reach the Intranet website. Try again. If the problem persists, contact your IT Administration for assistance.");
                                body = POPUP_HEAD + body + "</p></body></html>";
                                break;
                            case 2000:
                                reason = "Proxy Error";
                                errorCode = "HTTP/1.1 502 " + reason;
                                body = LocalizedStrings.getLocalizedString("proxyErrorBody", "Proxy error occurred. Try again. If the problem persists, contact your IT Administration for assistance.");
                                body = POPUP_HEAD + body + "</p></body></html>";
                                break;
                            default:
                                reason = "Unknown Error";
                                errorCode = "HTTP/1.1 502 " + reason;
                                body = LocalizedStrings.getLocalizedString("unknownErrorBody", "Unknown Gateway Error. Try again. If the problem persists, contact your IT Administration for assistance.");
                                body = POPUP_HEAD + body + "</p></body></html>";
                        }
                        // The exchange ends as not reusable, and the early return skips
                        // nextReadState because the gateway's body is not forwarded.
                        sendErrorPage(errorCode, body);
                        finishResponse(false);
                        lineBuffer.clear();
                        return true;
                }

            }

            // Framing is decided before headers is nulled. setState runs before finishResponse
            // because finishResponse may replace the state with KEPT_ALIVE.
            ServerChannelState nextState = nextReadState();

            lineBuffer.clear();
            headers = null;
            setState(nextState);
            if (nextState == ServerChannelState.WAITING_DISCONNECT) {
                finishResponse(true);
            }

            return true;
        }
        return false;
    }

    /**
     * Reads a chunk-size line of at most 20 bytes, so "1a" gives 26. Only direct mode forwards the
     * framing line; with a route only the chunk payload reaches the client. A size of 0 moves to
     * the trailer section.
     */
    private boolean readChunkSize(final ByteArrayCursor buffer) {
        if (!readLine(lineBuffer, buffer, 20)) {
            return false;
        }

        chunkRemaining = parseChunkSize(lineBuffer.toString());
        if (!hasRoute) {
            lineBuffer.appendSequence("\r\n");
            pairedChannel.onDataReceived(lineBuffer.toBytes());
        }
        lineBuffer.clear();

        if (chunkRemaining == 0) {
            setState(ServerChannelState.READ_CHUNK_FOOTER);
        } else {
            setState(ServerChannelState.READ_CHUNKED_CONTENT);
        }

        return true;
    }

    /**
     * A chunk may span several packets: with 26 bytes left and a 10-byte buffer, 10 are forwarded,
     * 16 remain and the state stays put.
     */
    private boolean readChunkData(final ByteArrayCursor buffer) {
        final int chunkBytes = Math.min(chunkRemaining, buffer.remaining());
        if (chunkBytes > 0) {
            pairedChannel.onDataReceived(buffer.readBytes(chunkBytes));
        }

        chunkRemaining -= chunkBytes;
        if (chunkRemaining == 0) {
            setState(ServerChannelState.READ_CHUNK_DELIMITER);
        }

        return true;
    }

    /**
     * Skips bytes up to the LF that ends the chunk data. If the buffer runs out first, the state
     * is unchanged, so the next packet resumes the search.
     */
    private boolean readChunkDelimiter(final ByteArrayCursor buffer) {
        while (buffer.hasRemaining()) {
            if (buffer.readByte() == '\n') {
                if (!hasRoute) {
                    pairedChannel.onDataReceived(crlf);
                }
                setState(ServerChannelState.READ_CHUNK_SIZE);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches names against HOP_BY_HOP_HEADERS ignoring case; stripFramingHeaders uses it.
     */
    protected static final boolean isHopByHopHeader(final String name) {
        for (final String s : HOP_BY_HOP_HEADERS) {
            if (s.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trailers forwarded to the client must not carry length or encoding headers, since the
     * framing is decided before any trailer is seen.
     */
    private void stripFramingHeaders() {
        for (final String name : headers.names()) {
            if (isHopByHopHeader(name)) {
                headers.remove(name);
            }
        }
    }

    /**
     * Trailers are parsed with the same header reader used for the main headers. Direct mode
     * forwards them with the closing blank line, then the exchange completes as reusable.
     */
    private boolean readChunkFooter(ByteArrayCursor buffer) {
        if (super.readHeaderLines(buffer)) {
            if (!hasRoute) {
                stripFramingHeaders();
                lineBuffer.clear();
                HeaderWriter.write(headers, lineBuffer);
                lineBuffer.appendSequence("\r\n");
                pairedChannel.onDataReceived(lineBuffer.toBytes());
            }
            // The parsing buffers are released because nothing more is read for this exchange.
            lineBuffer = null;
            headers = null;
            finishResponse(true);
            return true;
        }

        return false;
    }

    @Override
    public void close() {
        // Any further upstream bytes are discarded, and the client side is told to stop reading
        // and then detached.
        enterState(ServerChannelState.WAITING_DISCONNECT);

        if (null != pairedChannel) {
            pairedChannel.stopReading();
            pairedChannel = null;
        }
    }

    @Override
    void stopReading() {
        enterState(ServerChannelState.WAITING_DISCONNECT);
    }

    /**
     * A valid response on a keep-alive socket releases the handler to the pool under
     * connectionKey. handler is nulled so this object can no longer write to the socket, and
     * respond then drops data. Otherwise the socket is marked for disconnect. The client side is
     * notified once, then detached, so a second call does not notify it again.
     */
    private void finishResponse(final boolean valid) {
        if (valid && connectionKey != null) {
            setState(ServerChannelState.KEPT_ALIVE);
            handler.release();
            ProxyConnectionManager.getInstance().returnConnection(connectionKey, handler);
            handler = null;
        } else {
            enterState(ServerChannelState.WAITING_DISCONNECT);
        }

        if (null != pairedChannel) {
            pairedChannel.finishResponse();
            pairedChannel = null;
        }
    }

    @Override
    public void finishResponse() {
        // Flushes any bytes the cipher still holds. It then writes EMPTY_BYTES, which through
        // respond becomes the terminating "0" chunk when a route is present.
        final byte[] finalChunk = doCipherFinal();
        if (finalChunk != null && finalChunk.length > 0) {
            respond(finalChunk);
        }
        respond(EMPTY_BYTES);
    }

    @Override
    public void abort() {
        // Detaches the client side first, so no response data is delivered to it, and then unbinds
        // the handler if one exists.
        pairedChannel = null;
        if (null != handler) {
            handler.unbind();
        }
    }

    @Override
    void onDataReceived(byte[] data) {
        // Client data going upstream is ciphered first. Empty output is skipped because, with a
        // route, a zero-length write would be framed as the terminating chunk.
        data = doCipher(data);
        if (data != null && data.length > 0) {
            respond(data);
        }
    }

    @Override
    public void respond(final byte[] data) {
        // Writes are silently dropped when there is no writable handler. They are refused in
        // states where no request is in flight.
        if (null != handler && handler.isWritable()) {
            switch (state) {
                case WAITING_CONNECTION:
                case WAITING_DISCONNECT:
                case DISCONNECTED:
                case KEPT_ALIVE:
                    throw new RuntimeException("Invalid state for respond: " + state);
                default:
                    // With a route, each write is one chunk, so 16 bytes go out as "10" CRLF, the
                    // data, CRLF.
                    if (hasRoute) {
                        handler.write(NioUtils.concatAll(Integer.toHexString(data.length).getBytes(usAscii), crlf, data, crlf));
                    } else {
                        handler.write(data);
                    }
            }
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, and callers infer T as an unchecked type. The
        // checked exception therefore escapes undeclared, while the RuntimeException return type
        // lets call sites write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
