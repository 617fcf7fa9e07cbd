// Stand-in for the device-management maker's upload server (can't be had here).
package host;

import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$ChatDeviceSettings;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$DataPacket;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$Payload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.InflaterInputStream;

import unnamed.GcmTokenClient;

/**
 * Stand-in for the device-management maker's upload server (can't be had here): an HTTP server on
 * 127.0.0.1 that takes the chat app's multipart "MESSAGE_UPLOAD_REQUEST", checks its security key,
 * size and CRC, inflates the payload and decodes it with the app's own ChatDeviceSettingsProto.
 * It keeps the push settings of each device (by CSN) until the device unsubscribes, and
 * {@link #pushTo} lets the chat server stand-in push to the devices of a chat user through the
 * push stand-in (GcmTokenClient).
 */
public final class UploadServer {

    public static final int PORT = 8800;
    static final String PATH = "/upload";
    static final String SETTINGS_TYPE = "ChatNotificationSettings";

    private static UploadServer running;

    private final HttpServer server;
    private final String securityKey;
    private final Map<String, ChatDeviceSettingsProto$ChatDeviceSettings> devices = new ConcurrentHashMap<>();

    private UploadServer(int port, String securityKey) throws IOException {
        this.securityKey = securityKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts the server on the port (0: any free port); uploads must carry the security key. */
    public static synchronized UploadServer start(int port, String securityKey) throws IOException {
        stopRunning();
        running = new UploadServer(port, securityKey);
        return running;
    }

    public static synchronized UploadServer running() {
        return running;
    }

    public static synchronized void stopRunning() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The push settings the device with this CSN uploaded last, or null once it unsubscribed. */
    public ChatDeviceSettingsProto$ChatDeviceSettings device(String csn) {
        return devices.get(csn);
    }

    /**
     * Pushes the data to every subscribed device of the chat user whose settings ask for
     * notifications; returns how many devices took it.
     */
    public int pushTo(String chatUserId, Map<String, String> data) {
        int delivered = 0;
        for (final ChatDeviceSettingsProto$ChatDeviceSettings settings : devices.values()) {
            if (settings.getChatUserId().equalsIgnoreCase(chatUserId)
                    && settings.getNotificationsFromWhom() != ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.None) {
                final Bundle bundle = new Bundle();
                for (final Map.Entry<String, String> entry : data.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                if (GcmTokenClient.deliver(settings.getDeviceToken(), bundle)) {
                    delivered++;
                }
            }
        }
        return delivered;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new UploadException(405, "POST only");
            }
            final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            final int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (b < 0) {
                throw new UploadException(400, "not multipart");
            }
            final Map<String, byte[]> parts = parseMultipart(readAll(exchange.getRequestBody()), contentType.substring(b + 9).trim());
            answer = accept(parts);
            status = 200;
        } catch (UploadException e) {
            status = e.status;
            answer = e.getMessage();
        } catch (IOException | RuntimeException e) {
            status = 400;
            answer = "bad payload: " + e;
        }
        final byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String accept(Map<String, byte[]> parts) throws IOException, UploadException {
        if (!"MESSAGE_UPLOAD_REQUEST".equals(text(parts, "RP_REQUEST_TYPE"))) {
            throw new UploadException(400, "unknown request type");
        }
        if (securityKey != null && !securityKey.equals(text(parts, "RP_SEC_KEY"))) {
            throw new UploadException(403, "security key refused");
        }
        final String csn = text(parts, "RP_CSN");
        final byte[] payload = parts.get("PAYLOAD");
        if (csn == null || payload == null) {
            throw new UploadException(400, "CSN or payload missing");
        }
        final CRC32 crc = new CRC32();
        crc.update(payload);
        if (!String.valueOf(payload.length).equals(text(parts, "RP_MSG_SIZE"))
                || !String.valueOf(crc.getValue()).equals(text(parts, "RP_MSG_CRC"))) {
            throw new UploadException(400, "size or CRC mismatch");
        }
        final byte[] raw = "Y".equals(text(parts, "RP_COMPRESSED"))
                ? readAll(new InflaterInputStream(new ByteArrayInputStream(payload))) : payload;
        final ChatDeviceSettingsProto$Payload decoded = ChatDeviceSettingsProto$Payload.parseFrom(raw);
        if (!csn.equals(decoded.getCSN())) {
            throw new UploadException(400, "CSN of payload differs");
        }
        final List<String> done = new ArrayList<>();
        for (final ChatDeviceSettingsProto$DataPacket packet : decoded.getDataPacketList()) {
            if (!SETTINGS_TYPE.equals(packet.getMessageType())) {
                continue;
            }
            if ("UNSUBSCRIBE".equals(packet.getData().toStringUtf8())) {
                devices.remove(csn);
                done.add("unsubscribed");
            } else {
                devices.put(csn, ChatDeviceSettingsProto$ChatDeviceSettings.parseFrom(packet.getData()));
                done.add("subscribed");
            }
        }
        return "OK " + done;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        final byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its parts by form-data name. */
    static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        final byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        final Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart += 2;
            final int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            final int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            final String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            final int n = headers.indexOf("name=\"");
            if (n >= 0) {
                final String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                final byte[] value = new byte[next - headerEnd - 4];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            start = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final class UploadException extends Exception {
        final int status;

        UploadException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
