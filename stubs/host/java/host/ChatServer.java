// Stand-in for the UCWA chat server (can't be had here): its HTTP server, sign-in and applications.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

/**
 * Stand-in for the UCWA chat server, which can't be had here: a small HTTP server on 127.0.0.1
 * answering the UCWA calls the app makes from its own state. Users and passwords come
 * from the settings file ChatServer-users.txt beside this file; the server issues the access
 * tokens and checks them on every call, and keeps one application per sign-in; deleting the
 * application ends the sign-in, and its token is refused afterwards.
 * <p>
 * It listens on port 80: the app drops the port of the token URL and of the server root, so no
 * other port is reached. The app matches the header name "WWW-Authenticate" case-sensitively, which
 * com.sun.net.httpserver can't send (it rewrites header names), so the few lines of HTTP/1.1 are
 * written here over a socket. Calls are routes (verb and href pattern); later calls are added with
 * {@link #route}. {@link #serveTls} adds HTTPS on port 443 with a self-signed certificate made at
 * run time, which the app does not trust until the user accepts it.
 */
public final class ChatServer {

    public static final int PORT = 80;
    static final String USERS_FILE = "stubs/host/java/host/ChatServer-users.txt";
    static final String APPS = "/ucwa/oauth/v1/applications";
    private static final long TOKEN_SECONDS = 8 * 3600;
    private static ChatServer running;

    /** A request as the handlers see it: href percent-decoded, query merged, header names lower case. */
    public static final class Request {
        public String method;
        public String href;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String body = "";
        public String root;
        public User user;
        public Matcher match;

        public Map<String, String> form() {
            Map<String, String> out = new HashMap<>();
            parseQuery(body, out);
            return out;
        }
    }

    public static final class Response {
        final int status;
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        final byte[] body;

        Response(int status, String contentType, String body) {
            this.status = status;
            this.body = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            if (contentType != null) {
                header("Content-Type", contentType);
            }
        }

        public Response header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class User {
        public final String login;
        final String password;
        public final String uri;
        public final String name;

        User(String login, String password, String uri, String name) {
            this.login = login;
            this.password = password;
            this.uri = uri;
            this.name = name;
        }
    }

    static final class Token {
        final User user;
        final long expires;

        Token(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    /** One application: the endpoint a signed-in client created. */
    public static final class App {
        public final int id;
        public final User user;
        final String userAgent;
        final String culture;
        volatile boolean available;
        volatile String presence = "Online";

        App(int id, User user, String userAgent, String culture) {
            this.id = id;
            this.user = user;
            this.userAgent = userAgent;
            this.culture = culture;
        }

        public String href() {
            return APPS + "/" + id;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean authenticated;
        final Handler handler;

        Route(String method, String pattern, boolean authenticated, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.authenticated = authenticated;
            this.handler = handler;
        }
    }

    final Gson gson = new Gson();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    public final Map<Integer, App> apps = new ConcurrentHashMap<>();
    private final AtomicInteger nextApp = new AtomicInteger(100);
    private final List<Route> routes = new ArrayList<>();
    final ChatServerPeople people;
    final ChatConversations conversations;
    private final ServerSocket socket;
    private ServerSocket tlsSocket;
    /** The certificate HTTPS is served with, once {@link #serveTls} ran. */
    public X509Certificate certificate;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "chat-server");
        t.setDaemon(true);
        return t;
    });

    private ChatServer(File usersFile, int port) throws IOException {
        for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 4);
            if (f.length == 4 && !f[0].startsWith("#")) {
                users.put(f[0].toLowerCase(Locale.ROOT), new User(f[0], f[1], f[2], f[3]));
            }
        }
        signInRoutes();
        people = ChatServerPeople.install(this);
        conversations = ChatConversations.install(this);
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        workers.execute(() -> acceptLoop(socket, "http://"));
    }

    /** Also answers HTTPS on 127.0.0.1:443, with a new self-signed certificate for 127.0.0.1. */
    public synchronized ChatServer serveTls() throws Exception {
        if (tlsSocket == null) {
            String password = UUID.randomUUID().toString();
            KeyStore keys = GatewayServer.keyStore(Files.createTempDirectory("chatserver").toFile(), "127.0.0.1",
                    password, "-ext", "SAN=ip:127.0.0.1");
            certificate = (X509Certificate) keys.getCertificate("127.0.0.1");
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            tlsSocket = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
            workers.execute(() -> acceptLoop(tlsSocket, "https://"));
        }
        return this;
    }

    /** Starts the server once (later calls return the running one). */
    public static synchronized ChatServer start() throws IOException {
        if (running == null) {
            running = new ChatServer(new File(System.getProperty("chatserver.users", USERS_FILE)), PORT);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            try {
                running.socket.close();
                if (running.tlsSocket != null) {
                    running.tlsSocket.close();
                }
            } catch (IOException ignored) {
                // closing anyway
            }
            running.workers.shutdownNow();
            running = null;
        }
    }

    /** Every access token given so far runs out now, as each does after its lifetime. */
    public void expireTokens() {
        tokens.clear();
    }

    /** Adds a call: verb, a regular expression over the href (path and query kept apart). */
    public void route(String method, String hrefPattern, boolean authenticated, Handler handler) {
        routes.add(new Route(method, hrefPattern, authenticated, handler));
    }

    public static Response json(int status, Object body) {
        return new Response(status, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    public static Response empty(int status) {
        return new Response(status, null, null);
    }

    /** The error body the app parses (Content-Type exactly application/json). */
    public static Response error(int status, String code, String subcode, String message) {
        Map<String, String> reason = new LinkedHashMap<>();
        reason.put("code", code);
        reason.put("subcode", subcode);
        reason.put("message", message);
        return new Response(status, "application/json", new Gson().toJson(reason));
    }

    public static Map<String, Object> link(String href) {
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("href", href);
        return link;
    }

    public App app(Request r, String id) {
        App app = apps.get(Integer.valueOf(id));
        return app != null && app.user == r.user ? app : null;
    }

    // ---- discovery, token, application, me ----

    private void signInRoutes() {
        route("GET", "/", false, r -> {
            Map<String, Object> links = new LinkedHashMap<>();
            links.put("self", link(r.root + "/"));
            links.put("user", link(r.root + "/autodiscover/user"));
            return json(200, Map.of("_links", links));
        });
        route("GET", "/autodiscover/user", false, r -> {
            if (r.user == null) {
                return error(401, "Unauthorized", "", "No valid access token")
                        .header("WWW-Authenticate", "MsRtcOAuth href=\"" + r.root + "/oauth/token\",grant_type=\"password\"");
            }
            Map<String, Object> links = new LinkedHashMap<>();
            links.put("self", link(r.root + "/autodiscover/user"));
            links.put("applications", link(r.root + APPS));
            return json(200, Map.of("_links", links));
        });
        route("POST", "/oauth/token", false, r -> {
            Map<String, String> form = r.form();
            User user = form.get("username") == null ? null
                    : users.get(form.get("username").toLowerCase(Locale.ROOT));
            if (!"password".equals(form.get("grant_type")) || user == null
                    || !user.password.equals(form.get("password"))) {
                return json(400, Map.of("error", "invalid_grant"));
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, new Token(user, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("access_token", token);
            reply.put("token_type", "Bearer");
            reply.put("expires_in", TOKEN_SECONDS);
            return json(200, reply);
        });
        route("POST", APPS, true, r -> {
            JsonObject body = new JsonParser().parse(r.body).getAsJsonObject();
            App app = new App(nextApp.incrementAndGet(), r.user, string(body, "UserAgent"), string(body, "Culture"));
            apps.put(app.id, app);
            return json(201, application(app));
        });
        route("GET", APPS + "/(\\d+)", true, r -> {
            App app = app(r, r.match.group(1));
            return app == null ? notFound() : json(200, application(app));
        });
        route("DELETE", APPS + "/(\\d+)", true, r -> {
            App app = app(r, r.match.group(1));
            if (app == null || apps.remove(app.id) == null) {
                return notFound();
            }
            tokens.remove(r.headers.get("authorization").substring(7).trim());
            people.presenceChanged(app.user);
            return empty(204);
        });
        route("POST", APPS + "/(\\d+)/me/makeMeAvailable", true, r -> {
            App app = app(r, r.match.group(1));
            if (app == null) {
                return notFound();
            }
            app.available = true;
            people.presenceChanged(app.user);
            return empty(204);
        });
        route("POST", APPS + "/(\\d+)/me/reportMyActivity", true, r -> {
            App app = app(r, r.match.group(1));
            return app == null ? notFound() : !app.available
                    ? error(409, "Conflict", "MakeMeAvailableRequired", "Not available") : empty(204);
        });
        route("(GET|POST)", APPS + "/(\\d+)/me/presence", true, r -> {
            App app = app(r, r.match.group(1));
            if (app == null) {
                return notFound();
            }
            if (!app.available) {
                return error(409, "Conflict", "MakeMeAvailableRequired", "Not available");
            }
            if ("POST".equals(r.method)) {
                app.presence = string(new JsonParser().parse(r.body).getAsJsonObject(), "availability");
                people.presenceChanged(app.user);
                return empty(204);
            }
            return json(200, Map.of("availability", app.presence));
        });
    }

    static Response notFound() {
        return error(404, "NotFound", "ApplicationNotFound", "No such application");
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    Map<String, Object> application(App app) {
        String a = app.href();
        Map<String, Object> meLinks = new LinkedHashMap<>();
        meLinks.put("self", link(a + "/me"));
        meLinks.put("makeMeAvailable", link(a + "/me/makeMeAvailable"));
        meLinks.put("photo", link(a + "/photos/" + app.user.uri));
        if (app.available) {
            meLinks.put("presence", link(a + "/me/presence"));
            meLinks.put("reportMyActivity", link(a + "/me/reportMyActivity"));
        }
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("name", app.user.name);
        me.put("uri", app.user.uri);
        me.put("_links", meLinks);

        Map<String, Object> peopleLinks = new LinkedHashMap<>();
        peopleLinks.put("self", link(a + "/people"));
        peopleLinks.put("presenceSubscriptions", link(a + "/people/presenceSubscriptions"));
        peopleLinks.put("myContacts", link(a + "/people/contacts"));
        peopleLinks.put("search", link(a + "/people/search"));
        peopleLinks.put("myGroups", link(a + "/people/groups"));
        Map<String, Object> memberships = link(a + "/people/groupMemberships");
        memberships.put("revision", "2");
        peopleLinks.put("myGroupMemberships", memberships);

        Map<String, Object> commLinks = new LinkedHashMap<>();
        commLinks.put("self", link(a + "/communication"));
        commLinks.put("conversations", link(a + "/communication/conversations"));
        commLinks.put("startMessaging", link(a + "/communication/messagingInvitations"));
        commLinks.put("joinOnlineMeeting", link(a + "/communication/onlineMeetingInvitations"));
        commLinks.put("conversationLogs", link(a + "/communication/conversationLogs?limit=20"));
        Map<String, Object> communication = new LinkedHashMap<>();
        communication.put("supportedModalities", new String[] {"Messaging"});
        communication.put("conversationHistory", "Enabled");
        communication.put("_links", commLinks);

        Map<String, Object> embedded = new LinkedHashMap<>();
        embedded.put("me", me);
        embedded.put("people", Map.of("_links", peopleLinks));
        embedded.put("communication", communication);

        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", link(a));
        links.put("policies", link(a + "/policies"));
        links.put("batch", link(a + "/batch"));
        links.put("events", link(a + "/events?ack=1"));

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("culture", app.culture);
        out.put("userAgent", app.userAgent);
        out.put("_links", links);
        out.put("_embedded", embedded);
        return out;
    }

    // ---- HTTP/1.1 over the socket, one request a connection ----

    private void acceptLoop(ServerSocket socket, String scheme) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serve(client, scheme));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client, String scheme) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Request r = new Request();
            r.method = requestLine[0];
            // Header names are lower-cased, and a repeated header keeps only its last value,
            // whereas HTTP lets repeated fields combine into one list.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                r.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            // The body is read by Content-Length alone, so a request sent with chunked
            // Transfer-Encoding, which an HTTP/1.1 server must accept, gets an empty body here.
            int length = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
            r.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            r.root = scheme + r.headers.getOrDefault("host", "127.0.0.1");
            href(r, requestLine[1]);
            write(s.getOutputStream(), dispatch(r));
        } catch (SSLException e) {
            // a client that refused the certificate
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Strips the first "/" (the API's "/{x}"), decodes once, drops scheme and host, merges the query. */
    private static void href(Request r, String target) throws IOException {
        int q = target.indexOf('?');
        if (q >= 0) {
            parseQuery(target.substring(q + 1), r.query);
            target = target.substring(0, q);
        }
        // URLDecoder does form decoding, so a "+" in the path turns into a space, unlike path
        // decoding under RFC 3986, where "+" stays as it is.
        String href = URLDecoder.decode(target.substring(1), "UTF-8");
        Matcher absolute = Pattern.compile("^https?://[^/]*(.*)$").matcher(href);
        if (absolute.matches()) {
            href = absolute.group(1);
        }
        q = href.indexOf('?');
        if (q >= 0) {
            parseQuery(href.substring(q + 1), r.query);
            href = href.substring(0, q);
        }
        if (!href.startsWith("/")) {
            href = "/" + href;
        }
        if (href.length() > 1 && href.endsWith("/")) {
            href = href.substring(0, href.length() - 1);
        }
        r.href = href;
    }

    Response dispatch(Request r) throws Exception {
        String auth = r.headers.get("authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            Token token = tokens.get(auth.substring(7).trim());
            if (token != null && token.expires > System.currentTimeMillis()) {
                r.user = token.user;
            }
        }
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.href);
            if (m.matches() && r.method.matches(route.method)) {
                if (route.authenticated && r.user == null) {
                    return error(401, "Unauthorized", "", "No valid access token");
                }
                r.match = m;
                return route.handler.handle(r);
            }
        }
        return error(404, "NotFound", "", "No resource " + r.method + " " + r.href);
    }

    private static void write(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(response.status < 300 ? "OK" : "Error").append("\r\n");
        for (Map.Entry<String, List<String>> h : response.headers.entrySet()) {
            for (String value : h.getValue()) {
                head.append(h.getKey()).append(": ").append(value).append("\r\n");
            }
        }
        // Each response closes the connection, so only one request is answered per connection,
        // whereas HTTP/1.1 keeps connections open by default.
        head.append("Content-Length: ").append(response.body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    static void parseQuery(String query, Map<String, String> out) {
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                try {
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }
}
