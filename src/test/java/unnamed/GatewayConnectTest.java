package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import host.GatewayServer;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The gateway from the start: with the gateway on in the agent's policy, the connect request of
 * the SDK goes to the agent, whose status event makes the SDK fetch the connection and start the
 * local proxy; a request for a host behind the gateway comes back through the proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class GatewayConnectTest {

    /**
     * One password protects both key stores and their keys.
     */
    private static final String PASSWORD = "test-pass";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void requestToHostBehindGatewayComesBackThroughProxy() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        // Waits for chat initialization so the agent's session settings read below are present.
        assertTrue("chat ready", SdkActivationTest.await(app::isChatReady));

        // The proxy's identity (MaaS360AppUtils.spk/sck), kept for the life of the process, as in GatewayProxyTest.
        if (System.getProperty("utilsHelper.sck") == null) {
            GatewayServer.keyStore(dir.getRoot(), "proxy", PASSWORD);
            System.setProperty("utilsHelper.spk", PASSWORD);
            System.setProperty("utilsHelper.sck", Base64.getEncoder().encodeToString(
                    Files.readAllBytes(new File(dir.getRoot(), "proxy.p12").toPath())));
        }
        // The gateway stand-in with the agent's session, and its certificate as the agent's pin.
        Properties settings = ManagementAgent.current().settings();
        // A fresh gateway key store per test, whose certificate becomes the agent's pin.
        KeyStore gatewayKeys = GatewayServer.keyStore(dir.getRoot(), "gateway", PASSWORD);
        File pin = new File(dir.getRoot(), "gateway.cer");
        // getEncoded gives the certificate in its DER encoding, the form written to the pin file.
        Files.write(pin.toPath(), gatewayKeys.getCertificate("gateway").getEncoded());
        // The agent checks the gateway's certificate against this file.
        settings.setProperty("gateway.pins", pin.getPath());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(gatewayKeys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults; the server only needs its own
        // key to present.
        tls.init(keys.getKeyManagers(), null, null);
        Base64.Decoder base64 = Base64.getDecoder();
        // Port 0 makes the system pick a free port, read back later through getAddress().
        HttpServer intranet = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        intranet.createContext("/hello", exchange -> {
            // The content length 5 matches the "hello" body written next.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        intranet.start();
        GatewayManager manager = GatewayManager.getInstance();
        // The session key and IV are Base64 in the agent's settings and decoded into bytes here;
        // try-with-resources closes the gateway before the finally block runs.
        try (GatewayServer gateway = new GatewayServer(base64.decode(settings.getProperty("gateway.sessionKey")),
                base64.decode(settings.getProperty("gateway.iv")), settings.getProperty("gateway.token"), tls)) {
            // The URL can only be set once the gateway's port is known, and it must be set before
            // reconnecting.
            settings.setProperty("gateway.url", "https://127.0.0.1:" + gateway.getPort() + "/gateway");

            // What an app of the SDK calls to use the gateway
            manager.reconnect();
            // proxyPort stays 0 until the proxy has started, so a positive value means it is
            // listening.
            assertTrue("proxy started", SdkActivationTest.await(() -> manager.proxyPort > 0));

            String target = "127.0.0.1:" + intranet.getAddress().getPort();
            try (Socket socket = new Socket("127.0.0.1", manager.proxyPort)) {
                // Bounds the read below to 20 seconds, since readAllBytes waits for the connection
                // to close.
                socket.setSoTimeout(20000);
                // The request line carries the absolute URL, as a request sent to an HTTP proxy
                // does.
                socket.getOutputStream().write(("GET http://" + target + "/hello HTTP/1.1\r\nHost: " + target
                        + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                // ISO-8859-1 maps each byte to one character, so the response text is read without
                // decoding errors.
                String response = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
                assertTrue(response, response.startsWith("HTTP/1.1 200"));
                assertTrue(response, response.endsWith("hello"));
            }
            // Exactly one relayed request shows the response came through the gateway and not
            // directly from the intranet server.
            assertEquals(1, gateway.relayed());
        } finally {
            manager.disconnect();
            intranet.stop(0);
        }
    }
}
