/*
 * Drives the shared proxy singleton end to end over loopback sockets. setUp builds the key stores,
 * an HTTP server answering /hello and a gateway server. startProxy hands the provider a gateway
 * config plus pinned root and client certificates, and each test writes raw request lines to the
 * port it returns. The proxy identity lives in static fields and system properties so it stays the
 * same across tests in one process, while the gateway and intranet servers are rebuilt for each
 * test and stopped after it. Each test ends on the gateway's relayed count, which shows whether
 * traffic actually passed through the gateway.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import host.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local gateway proxy as GatewayManager sets it up (the plain round trip is GatewayConnectTest's):
 * an HTTPS request for a host the gateway serves is opened by the proxy and goes through the gateway
 * (stand-in, over TLS, pinned); a gateway whose certificate is not the pinned one is refused; a
 * rejected gateway token gives an error page and reaches the auth listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayProxyTest {

    /**
     * One password for every generated key store, for the key manager in tls and for the proxy
     * identity property; these must match or the stores cannot be opened.
     */
    private static final String PASSWORD = "test-pass";
    /**
     * The gateway server is built with this token; startProxy passes it to succeed, or passes a
     * different token to be rejected.
     */
    private static final String TOKEN = "gw-token";
    // The initial counter ends in 0xff: the first connection's offset carries into the next byte.
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0x10, (byte) 0xff};
    /**
     * Passed unchanged to both the gateway server and the proxy config, so the two ends share the
     * same key material.
     */
    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /**
     * Static so these survive between tests along with proxyKeyStore; they are loaded only on the
     * first setUp.
     */
    private static KeyStore gatewayKeys;
    private static KeyStore intranetKeys;
    private static X509Certificate proxyCert;
    private static String proxyKeyStore;

    /**
     * A new folder for each test. Key stores are written here only on the first run, so later
     * tests depend on the in-memory copies in the static fields.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Plain HTTP server on a free loopback port, recreated for each test.
     */
    private HttpServer intranet;
    /**
     * Recreated for each test, so each test's relayed() count is that test's own.
     */
    private GatewayServer gateway;
    private X509Certificate gatewayCert;
    /**
     * The intranet server's certificate, used as a wrong pin: pinning it makes the gateway's real
     * certificate fail the check.
     */
    private X509Certificate otherCert;

    @Before
    public void setUp() throws Exception {
        // Made once: the proxy keeps the identity it is first given for the life of the process.
        if (proxyKeyStore == null) {
            // Each keyStore call leaves name.p12 in dir, which is how the proxy's file can be read
            // back below.
            gatewayKeys = GatewayServer.keyStore(dir.getRoot(), "gateway", PASSWORD);
            intranetKeys = GatewayServer.keyStore(dir.getRoot(), "intranet", PASSWORD);
            proxyCert = (X509Certificate) GatewayServer.keyStore(dir.getRoot(), "proxy", PASSWORD).getCertificate("proxy");
            // The temporary folder is removed after each test, so the proxy.p12 bytes are kept as
            // a Base64 string rather than as a path.
            proxyKeyStore = Base64.getEncoder().encodeToString(
                    Files.readAllBytes(new File(dir.getRoot(), "proxy.p12").toPath()));
        }
        gatewayCert = (X509Certificate) gatewayKeys.getCertificate("gateway");
        otherCert = (X509Certificate) intranetKeys.getCertificate("intranet");
        // The identity the proxy presents to the app's own connections (MaaS360AppUtils.spk/sck).
        System.setProperty("utilsHelper.spk", PASSWORD);
        System.setProperty("utilsHelper.sck", proxyKeyStore);

        // Port 0 takes any free port; the tests read the real one back from getAddress.
        intranet = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        intranet.createContext("/hello", GatewayProxyTest::hello);
        intranet.start();
        // The gateway serves TLS with the gateway key store, so only a proxy pinning gatewayCert
        // accepts it.
        gateway = new GatewayServer(KEY, IV, TOKEN, tls(gatewayKeys));
    }

    /**
     * Answers every method with 200 and a body of "hello " plus the method, e.g. "hello GET" with
     * Content-Length 9, which the tests match at the end of the response.
     */
    private static void hello(HttpExchange exchange) throws IOException {
        byte[] body = ("hello " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Server-side context only: key managers come from the store, and the null trust managers and
     * random source leave the defaults. It serves both the gateway and the HTTPS intranet server.
     */
    private static SSLContext tls(KeyStore keyStore) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    /**
     * The proxy is a process-wide singleton, so it is stopped after every test, before the servers
     * it points at are closed.
     */
    @After
    public void tearDown() throws IOException {
        ProxyManagerImpl.INSTANCE.stop();
        gateway.close();
        intranet.stop(0);
    }

    /** What GatewayManager.setupGatewaySdk hands the provider for a connected gateway. */
    private int startProxy(X509Certificate pinned, String token) throws Exception {
        GatewayConfig config = new GatewayConfig();
        config.mode = GatewayMode.GATEWAY;
        // Uses the port of this test's gateway instance.
        config.uri = new URI("https://127.0.0.1:" + gateway.getPort() + "/gateway");
        config.key = KEY;
        config.iv = IV;
        config.deviceId = "a1b2c3d4e5f60718";
        // Empty relay token; only the gateway token differs between tests.
        config.relayToken = "";
        config.gatewayToken = token;
        config.identifier = "APP_SDK_IDENTIFIER";
        // The pattern and the trusted host both name the loopback address, so requests for the
        // intranet server are the ones routed through the gateway.
        config.urlPatterns = Collections.singletonList(Pattern.compile("127\\.0\\.0\\.1"));
        config.trustedHosts = Collections.singletonList("127.0.0.1");
        DataProvider provider = ProxyManagerImpl.INSTANCE;
        provider.setConfigProvider(AppType.APPSDK);
        provider.addConnectionParams(Collections.singletonList(config));
        provider.setClientCertEnabled(true);
        // The pin: gatewayCert lets the gateway through, otherCert makes the proxy refuse it.
        provider.setRootCertificates(Arrays.asList(pinned));
        // The client certificate comes from the proxy identity made on the first setUp.
        provider.setClientCertificates(Arrays.asList(proxyCert));
        // The returned value is the port the tests connect to.
        return provider.startProxy(-1);
    }

    /** Sends a request for the intranet host to the proxy and reads until the proxy closes. */
    private String get(int proxyPort) throws IOException {
        String target = "127.0.0.1:" + intranet.getAddress().getPort();
        try (Socket socket = new Socket("127.0.0.1", proxyPort)) {
            // A 20 s read timeout, so a proxy that never closes fails the test instead of hanging
            // it.
            socket.setSoTimeout(20000);
            // Absolute-form request line, the form a client uses with an HTTP proxy; the Host
            // header repeats the target.
            socket.getOutputStream().write(("GET http://" + target + "/hello HTTP/1.1\r\nHost: " + target
                    + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            return readAll(socket.getInputStream());
        }
    }

    /**
     * Reads until end of stream, so it returns only after the peer closes. Decoding as ISO-8859-1
     * maps each byte to exactly one char.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                response.write(buffer, 0, n);
            }
        } catch (SSLException closedWithoutNotify) {
            // the response is complete; only TLS's closing message is missing
        }
        return response.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void httpsRequestIsOpenedByTheProxyAndGoesThroughGateway() throws Exception {
        // HTTPS server with the intranet certificate, reached only through the CONNECT tunnel.
        HttpsServer secureIntranet = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureIntranet.setHttpsConfigurator(new HttpsConfigurator(tls(intranetKeys)));
        secureIntranet.createContext("/hello", GatewayProxyTest::hello);
        secureIntranet.start();
        String target = "127.0.0.1:" + secureIntranet.getAddress().getPort();
        int port = startProxy(gatewayCert, TOKEN);
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(20000);
            // CONNECT asks for a tunnel; the proxy must answer 200 before any TLS bytes are sent.
            socket.getOutputStream().write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            String connected = readHead(socket.getInputStream());
            assertTrue(connected, connected.startsWith("HTTP/1.1 200"));

            // The app's own TLS: the proxy's certificate is trusted as the pinned SSL proxy.
            Socket tls = SslHelper.createSslContext(null, null, null, true).getSocketFactory()
                    .createSocket(socket, "127.0.0.1", port, true);
            // Origin-form request inside the tunnel; Host still names the intranet server.
            tls.getOutputStream().write(("GET /hello HTTP/1.1\r\nHost: " + target + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            // Reading to the end relies on the connection being closed after this single response.
            String response = readAll(tls.getInputStream());

            assertTrue(response, response.startsWith("HTTP/1.1 200"));
            assertTrue(response, response.endsWith("hello GET"));
            // Exactly one relayed exchange, so the tunnel went through the gateway rather than
            // straight to the intranet server.
            assertEquals(1, gateway.relayed());
        } finally {
            secureIntranet.stop(0);
        }
    }

    /**
     * Reads one byte at a time and stops right after the blank line, so it consumes none of the
     * TLS handshake that follows. It also stops at end of stream. Each byte is cast straight to a
     * char, which works for an ASCII header.
     */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b == -1) {
                break;
            }
            head.append((char) b);
        }
        return head.toString();
    }

    @Test
    public void gatewayFailingPinningIsRefused() throws Exception {
        int port = startProxy(otherCert, TOKEN);

        String response = get(port);

        // Empty output: the proxy closed the client connection without writing anything once the
        // gateway's certificate failed the pin.
        assertEquals("", response);
        // Nothing reached the gateway's relay either.
        assertEquals(0, gateway.relayed());
    }

    @Test
    public void rejectedGatewayTokenGivesErrorPageAndTellsAuthListener() throws Exception {
        BlockingQueue<String> failures = new LinkedBlockingQueue<String>();
        // The listener receives the config's identifier and a status code. The queue carries them
        // from the proxy's thread to the test thread.
        ProxyManagerImpl.INSTANCE.setEventListener((identifier, code) -> failures.add(identifier + " " + code));
        int port = startProxy(gatewayCert, "expired-token");

        String response = get(port);

        assertTrue(response, response.startsWith("HTTP/1.1 401 Unauthorized Gateway"));
        // poll waits up to 10 s and returns null on timeout, which then fails this equality.
        assertEquals("APP_SDK_IDENTIFIER 401", failures.poll(10, TimeUnit.SECONDS));
        assertEquals(0, gateway.relayed());
    }
}
