// Stand-in for the people part of the UCWA chat server.
package host;

import static host.ChatServer.APPS;
import static host.ChatServer.empty;
import static host.ChatServer.error;
import static host.ChatServer.json;
import static host.ChatServer.link;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the people part of the UCWA chat server (the people calls): directory
 * search, my contacts, my groups and their contacts, group memberships, the presence of other users,
 * presence subscriptions and the batch call. Each user's groups and their members come from the
 * settings file ChatServer-groups.txt beside this file and change with the membership calls; a user
 * the file names no group for gets an empty default group. A user's presence is the one set by
 * his signed-in, available application, else Offline; when it changes, each application subscribed
 * to the user gets a "people" event naming the contact, on which the app asks for the presence.
 */
final class ChatServerPeople {

    static final String GROUPS_FILE = "stubs/host/java/host/ChatServer-groups.txt";
    private static final String BOUNDARY = "77f2569d-c581-4a2b-9c5b-e1d5e2b2a2b1";

    static final class Group {
        final String id;
        final String kind;
        final String name;
        final Set<String> members = new LinkedHashSet<>();

        Group(String id, String kind, String name) {
            this.id = id;
            this.kind = kind;
            this.name = name;
        }
    }

    static final class Subscription {
        final ChatServer.App app;
        final Set<String> uris = new LinkedHashSet<>();
        volatile long expires;

        Subscription(ChatServer.App app) {
            this.app = app;
        }
    }

    private final ChatServer server;
    private final Map<String, List<Group>> groups = new LinkedHashMap<>();
    final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);
    /** The presence last announced to subscribers, by lower-case uri (absent: Offline). */
    private final Map<String, String> announced = new LinkedHashMap<>();

    private ChatServerPeople(ChatServer server, File groupsFile) throws IOException {
        this.server = server;
        if (groupsFile.exists()) {
            // <owner login> <group id> <default|pinned|group> <member uris, comma-separated, or -> <name>
            for (String line : Files.readAllLines(groupsFile.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+", 5);
                if (f.length == 5 && !f[0].startsWith("#")) {
                    Group g = new Group(f[1], f[2], f[4]);
                    for (String uri : f[3].split(",")) {
                        if (!"-".equals(uri)) {
                            g.members.add(uri.toLowerCase(Locale.ROOT));
                        }
                    }
                    groups.computeIfAbsent(f[0].toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(g);
                }
            }
        }
    }

    /** Adds the people calls to the server. */
    static ChatServerPeople install(ChatServer server) throws IOException {
        ChatServerPeople people = new ChatServerPeople(server, new File(System.getProperty("chatserver.groups", GROUPS_FILE)));
        people.routes();
        return people;
    }

    private void routes() {
        String people = APPS + "/(\\d+)/people";
        server.route("GET", people + "/search", true, r -> withApp(r, a -> {
            String q = r.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "30"));
            List<Object> found = new ArrayList<>();
            for (ChatServer.User u : server.users.values()) {
                if (found.size() < limit && !q.isEmpty() && (u.name.toLowerCase(Locale.ROOT).contains(q)
                        || u.uri.toLowerCase(Locale.ROOT).contains(q))) {
                    found.add(contact(a, u.uri));
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("_links", Map.of("self", link(a.href() + "/people/search")));
            out.put("_embedded", Map.of("contact", found));
            return json(200, out);
        }));
        server.route("GET", people + "/contacts", true, r -> withApp(r, a -> {
            Set<String> all = new LinkedHashSet<>();
            synchronized (this) {
                for (Group g : groupsOf(a.user)) {
                    all.addAll(g.members);
                }
            }
            return json(200, contactList(a, all));
        }));
        server.route("GET", people + "/groups", true, r -> withApp(r, a -> {
            Map<String, Object> embedded = new LinkedHashMap<>();
            List<Object> others = new ArrayList<>();
            synchronized (this) {
                for (Group g : groupsOf(a.user)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", g.id);
                    item.put("name", g.name);
                    item.put("_links", Map.of("self", link(a.href() + "/people/groups/" + g.id),
                            "groupContacts", link(a.href() + "/people/groups/" + g.id + "/contacts")));
                    if ("default".equals(g.kind)) {
                        embedded.put("defaultGroup", item);
                    } else if ("pinned".equals(g.kind)) {
                        embedded.put("pinnedGroup", item);
                    } else {
                        others.add(item);
                    }
                }
            }
            embedded.put("group", others);
            return json(200, Map.of("_links", Map.of("self", link(a.href() + "/people/groups")), "_embedded", embedded));
        }));
        server.route("GET", people + "/groups/([^/]+)/contacts", true, r -> withApp(r, a -> {
            Set<String> members;
            synchronized (this) {
                Group g = group(a.user, r.match.group(2));
                if (g == null) {
                    return error(404, "NotFound", "", "No such group");
                }
                members = new LinkedHashSet<>(g.members);
            }
            return json(200, contactList(a, members));
        }));
        server.route("GET", people + "/groupMemberships", true, r -> withApp(r, a -> json(200,
                Map.of("_links", Map.of("self", link(a.href() + "/people/groupMemberships"),
                        "removeContactFromAllGroups", link(a.href() + "/people/groupMemberships/removeContactFromAllGroups"))))));
        server.route("POST", people + "/groupMemberships", true, r -> withApp(r, a -> {
            String uri = knownUri(r.query.get("contactUri"));
            synchronized (this) {
                Group g = group(a.user, r.query.get("groupId"));
                if (uri == null || g == null) {
                    return error(404, "NotFound", "", "No such contact or group");
                }
                g.members.add(uri);
            }
            return empty(204);
        }));
        server.route("POST", people + "/groupMemberships/removeContactFromAllGroups", true, r -> withApp(r, a -> {
            String uri = knownUri(r.query.get("contactUri"));
            if (uri == null) {
                return error(404, "NotFound", "", "No such contact");
            }
            synchronized (this) {
                for (Group g : groupsOf(a.user)) {
                    g.members.remove(uri);
                }
            }
            return empty(204);
        }));
        server.route("DELETE", people + "/groupMemberships/([^,/]+),([^/]+)", true, r -> withApp(r, a -> {
            String uri = knownUri("sip:" + r.match.group(3));
            synchronized (this) {
                Group g = group(a.user, r.match.group(2));
                if (uri == null || g == null || !g.members.remove(uri)) {
                    return error(404, "NotFound", "", "No such membership");
                }
            }
            return empty(204);
        }));
        server.route("GET", people + "/([^/]+)/presence", true, r -> withApp(r, a -> {
            String uri = knownUri("sip:" + r.match.group(2));
            if (uri == null) {
                return error(404, "NotFound", "", "No such person");
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("availability", presenceOf(uri));
            out.put("_links", Map.of("self", link(a.href() + "/people/" + r.match.group(2) + "/presence")));
            return json(200, out);
        }));
        server.route("POST", people + "/presenceSubscriptions", true, r -> withApp(r, a -> {
            JsonObject body = new JsonParser().parse(r.body).getAsJsonObject();
            Subscription s = new Subscription(a);
            JsonElement uris = body.has("uris") ? body.get("uris") : body.get("Uris");
            if (uris != null && uris.isJsonArray()) {
                for (JsonElement uri : uris.getAsJsonArray()) {
                    s.uris.add(uri.getAsString().toLowerCase(Locale.ROOT));
                }
            }
            int minutes = body.has("duration") ? body.get("duration").getAsInt() : 11;
            // This stub sets expires here and on renewal but never reads it, so a subscription
            // keeps getting "people" events after its duration runs out, unlike UCWA, where a
            // subscription lapses unless it is extended.
            s.expires = System.currentTimeMillis() + minutes * 60000L;
            int id = nextId.incrementAndGet();
            synchronized (this) {
                subscriptions.put(id, s);
            }
            return json(201, subscription(a, id));
        }));
        server.route("POST", people + "/presenceSubscriptions/(\\d+)", true, r -> withApp(r, a -> {
            Subscription s = subscription(a, r.match.group(2));
            if (s == null) {
                return error(404, "NotFound", "", "No such subscription");
            }
            s.expires = System.currentTimeMillis() + Integer.parseInt(r.query.getOrDefault("duration", "11")) * 60000L;
            return json(200, subscription(a, Integer.parseInt(r.match.group(2))));
        }));
        server.route("DELETE", people + "/presenceSubscriptions/(\\d+)", true, r -> withApp(r, a -> {
            synchronized (this) {
                return subscription(a, r.match.group(2)) == null ? error(404, "NotFound", "", "No such subscription")
                        : subscriptions.remove(Integer.valueOf(r.match.group(2))) == null ? empty(404) : empty(204);
            }
        }));
        server.route("POST", APPS + "/(\\d+)/batch", true, r -> withApp(r, a -> batch(r)));
    }

    private interface AppHandler {
        ChatServer.Response handle(ChatServer.App app) throws Exception;
    }

    private ChatServer.Response withApp(ChatServer.Request r, AppHandler handler) throws Exception {
        ChatServer.App app = server.app(r, r.match.group(1));
        return app == null ? ChatServer.notFound() : handler.handle(app);
    }

    /** Each part's GET goes through the server's own calls, as the same signed-in user. */
    private ChatServer.Response batch(ChatServer.Request outer) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : outer.body.split("\r?\n")) {
            if (!line.startsWith("GET ")) {
                continue;
            }
            String target = line.substring(4, line.lastIndexOf(" HTTP/"));
            ChatServer.Request inner = new ChatServer.Request();
            inner.method = "GET";
            inner.root = outer.root;
            inner.headers.putAll(outer.headers);
            int q = target.indexOf('?');
            if (q >= 0) {
                ChatServer.parseQuery(target.substring(q + 1), inner.query);
                target = target.substring(0, q);
            }
            inner.href = target.replaceFirst("^https?://[^/]*", "");
            ChatServer.Response part = server.dispatch(inner);
            out.append("--").append(BOUNDARY).append("\r\nContent-Type: application/http; msgtype=response\r\n\r\n")
                    .append("HTTP/1.1 ").append(part.status).append(part.status < 300 ? " OK" : " Error")
                    .append("\r\nContent-Type: application/json\r\n\r\n")
                    .append(new String(part.body, StandardCharsets.UTF_8)).append("\r\n");
        }
        out.append("--").append(BOUNDARY).append("--\r\n");
        return new ChatServer.Response(200, "multipart/batching; boundary=\"" + BOUNDARY + "\"", out.toString());
    }

    private List<Group> groupsOf(ChatServer.User user) {
        List<Group> list = groups.computeIfAbsent(user.login.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        if (list.isEmpty()) {
            list.add(new Group(String.valueOf(nextId.incrementAndGet()), "default", "Other Contacts"));
        }
        return list;
    }

    private Group group(ChatServer.User user, String id) {
        for (Group g : groupsOf(user)) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    private Subscription subscription(ChatServer.App app, String id) {
        synchronized (this) {
            Subscription s = subscriptions.get(Integer.valueOf(id));
            return s != null && s.app == app ? s : null;
        }
    }

    /** The uri of a user of this server, lower case, or null. */
    private String knownUri(String uri) {
        for (ChatServer.User u : server.users.values()) {
            if (u.uri.equalsIgnoreCase(uri)) {
                return u.uri.toLowerCase(Locale.ROOT);
            }
        }
        return null;
    }

    String presenceOf(String uri) {
        for (ChatServer.App app : server.apps.values()) {
            if (app.user.uri.equalsIgnoreCase(uri) && app.available) {
                return app.presence;
            }
        }
        return "Offline";
    }

    /** Sends a contact presence event to the applications subscribed to the user, if his presence changed. */
    void presenceChanged(ChatServer.User user) {
        String uri = user.uri.toLowerCase(Locale.ROOT);
        String presence = presenceOf(uri);
        List<ChatServer.App> subscribers = new ArrayList<>();
        synchronized (this) {
            if (presence.equals(announced.getOrDefault(uri, "Offline"))) {
                return;
            }
            announced.put(uri, presence);
            for (Subscription s : subscriptions.values()) {
                if (s.uris.contains(uri) && server.apps.containsKey(s.app.id) && !subscribers.contains(s.app)) {
                    subscribers.add(s.app);
                }
            }
        }
        String id = uri.replaceFirst("^sip:", "");
        for (ChatServer.App a : subscribers) {
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("link", ChatConversations.rel("contactPresence", a.href() + "/people/" + id + "/presence"));
            event.put("in", ChatConversations.rel("contact", a.href() + "/people/" + id));
            event.put("type", "updated");
            server.conversations.deliver(a, "people", event);
        }
    }

    private Map<String, Object> contact(ChatServer.App a, String uri) {
        String id = uri.replaceFirst("(?i)^sip:", "");
        String name = id;
        for (ChatServer.User u : server.users.values()) {
            if (u.uri.equalsIgnoreCase(uri)) {
                name = u.name;
            }
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("uri", uri);
        c.put("name", name);
        c.put("type", "User");
        c.put("emailAddresses", new String[] {id});
        c.put("_links", Map.of("self", link(a.href() + "/people/" + id),
                "contactPresence", link(a.href() + "/people/" + id + "/presence")));
        return c;
    }

    private Map<String, Object> contactList(ChatServer.App a, Set<String> uris) {
        List<Object> contacts = new ArrayList<>();
        for (String uri : uris) {
            contacts.add(contact(a, uri));
        }
        return Map.of("_embedded", Map.of("contact", contacts));
    }

    private Map<String, Object> subscription(ChatServer.App a, int id) {
        String self = a.href() + "/people/presenceSubscriptions/" + id;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(id));
        out.put("_links", Map.of("self", link(self), "memberships", link(self + "/memberships"),
                "addToPresenceSubscription", link(self + "/memberships")));
        return out;
    }
}
