/*
 * Stand-in for the enterprise gateway (the device-management vendor's server in the customer's
 * network, which can't be had). It speaks what the app's gateway proxy sends (GatewayConnection,
 * ClientToProxyChannel): on 127.0.0.1, over TLS when given an SSLContext, it takes chunked POSTs
 * marked MEG-REQUEST-TYPE: PROXY, checks MEG-GW-AUTH-TOKEN (401 otherwise), decrypts the body with
 * AES/CTR under the session key and the initial counter advanced by MEG-GW-IV-OFFSET, sends the
 * inner HTTP request to the host its Host header names (only hosts on this machine: gateway error
 * 1002 otherwise; TLS when MEG-USE-SSL: 1, trusting any certificate on MEG-GW-UNTRUST-CERT: ACCEPT,
 * gateway error 1003 when that fails) and answers 200 with the target's whole response,
 * encrypted from the same counter, as a chunked body. Connections are kept alive between requests.
 * keyStore() makes the PKCS12 keystores it and the proxy use, with the JDK's keytool, as test data.
 */
package host;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class GatewayServer implements Closeable {

    private final byte[] key;
    private final byte[] iv;
    private final String gatewayToken;
    private final ServerSocket server;
    private final AtomicInteger relayed = new AtomicInteger();

    /** tls null: plain HTTP. */
    public GatewayServer(byte[] key, byte[] iv, String gatewayToken, SSLContext tls) throws IOException {
        this.key = key;
        this.iv = iv;
        this.gatewayToken = gatewayToken;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = tls == null ? new ServerSocket(0, 50, loopback)
                : tls.getServerSocketFactory().createServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "gateway-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Requests relayed to a target so far. */
    public int relayed() {
        return relayed.get();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "gateway-stand-in-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(in)) != null) {
                if (requestLine.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = readHeaders(in);
                byte[] body = headers.containsKey("transfer-encoding") ? readChunked(in)
                        : readFully(in, Integer.parseInt(headers.getOrDefault("content-length", "0")));
                out.write(answer(requestLine, headers, body));
                out.flush();
            }
        } catch (IOException | GeneralSecurityException e) {
            // the proxy went away, or its TLS handshake failed
        }
    }

    private byte[] answer(String requestLine, Map<String, String> headers, byte[] body)
            throws IOException, GeneralSecurityException {
        if (!requestLine.startsWith("POST ") || !"PROXY".equals(headers.get("meg-request-type"))) {
            return "HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        }
        if (!gatewayToken.equals(headers.get("meg-gw-auth-token"))) {
            return "HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        }
        long offset = Long.parseLong(headers.get("meg-gw-iv-offset"));
        byte[] inner = cipher(offset).doFinal(body);
        int end = indexOf(inner, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        if (end == inner.length) {
            return "HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        }
        String head = new String(inner, 0, end, StandardCharsets.ISO_8859_1);
        String host = null;
        StringBuilder forwarded = new StringBuilder();
        for (String line : head.split("\r\n")) {
            String name = line.contains(":") ? line.substring(0, line.indexOf(':')).trim() : "";
            if (name.equalsIgnoreCase("Host")) {
                host = line.substring(line.indexOf(':') + 1).trim();
            }
            if (!name.equalsIgnoreCase("Connection")) {
                forwarded.append(line).append("\r\n");
            }
        }
        forwarded.append("Connection: close\r\n\r\n");
        boolean ssl = "1".equals(headers.get("meg-use-ssl"));
        String hostName = host == null ? "" : host.replaceFirst(":\\d+$", "");
        if (!hostName.equals("127.0.0.1") && !hostName.equalsIgnoreCase("localhost")) {
            return ("HTTP/1.1 502 Bad Gateway\r\nMEG-GW-ERROR-CODE: 1002\r\nMEG-GW-ERROR-MSG: unknown host "
                    + host + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        }
        int port = host.matches(".*:\\d+$") ? Integer.parseInt(host.substring(host.lastIndexOf(':') + 1))
                : (ssl ? 443 : 80);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        boolean acceptUntrusted = "ACCEPT".equals(headers.get("meg-gw-untrust-cert"));
        try (Socket target = ssl ? targetTls(acceptUntrusted).createSocket(hostName, port)
                : new Socket(hostName, port)) {
            OutputStream toTarget = target.getOutputStream();
            toTarget.write(forwarded.toString().getBytes(StandardCharsets.ISO_8859_1));
            toTarget.write(inner, end + 4, inner.length - end - 4);
            toTarget.flush();
            target.getInputStream().transferTo(response);
        } catch (IOException e) {
            return ("HTTP/1.1 502 Bad Gateway\r\nMEG-GW-ERROR-CODE: " + (ssl ? "1003" : "1004")
                    + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        }
        relayed.incrementAndGet();
        byte[] encrypted = cipher(offset).doFinal(response.toByteArray());
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nMEG-GW-SERVICED-BY: gateway-stand-in\r\n\r\n"
                + Integer.toHexString(encrypted.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        answer.write(encrypted);
        answer.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        return answer.toByteArray();
    }

    /** TLS to targets: the JVM's trust, or any certificate when the proxy says so. */
    private static SSLSocketFactory targetTls(boolean acceptUntrusted) throws GeneralSecurityException {
        if (!acceptUntrusted) {
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        X509TrustManager acceptAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {acceptAll}, null);
        return context.getSocketFactory();
    }

    /** AES/CTR under the session key, from the initial counter plus offset. */
    private Cipher cipher(long offset) throws GeneralSecurityException {
        byte[] counter = new BigInteger(1, iv).add(BigInteger.valueOf(offset)).toByteArray();
        byte[] block = new byte[iv.length];
        int n = Math.min(counter.length, block.length);
        System.arraycopy(counter, counter.length - n, block, block.length - n, n);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(block));
        return cipher;
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            if (size == null) {
                throw new IOException("chunked body cut off");
            }
            int length = Integer.parseInt(size.split(";")[0].trim(), 16);
            if (length == 0) {
                readHeaders(in);
                return body.toByteArray();
            }
            body.write(readFully(in, length));
            readLine(in);
        }
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = in.readNBytes(length);
        if (data.length < length) {
            throw new IOException("body cut off");
        }
        return data;
    }

    /** A line without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return data.length;
    }

    /** A new PKCS12 keystore in dir with a self-signed key for CN=cn, made with keytool (extra: its options). */
    public static KeyStore keyStore(File dir, String cn, String password, String... extra) throws Exception {
        File file = new File(dir, cn + ".p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        List<String> command = new ArrayList<>(List.of(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048",
                "-alias", cn, "-dname", "CN=" + cn, "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", password, "-keypass", password));
        command.addAll(List.of(extra));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password.toCharArray());
        }
        return keyStore;
    }
}
