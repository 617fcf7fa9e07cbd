// Stand-in for the UCWA chat server, part two: conversations and the event channel.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the UCWA chat server, part two: conversations, the event channel, missed
 * conversations and conversation logs, added to a {@link ChatServer} by {@link #install}.
 * A conversation joins the users of an invitation; what one member sends, the event channel of
 * every application of the others delivers. A member can add another user to a conversation
 * (addParticipant): each member's applications get a participant "added" event for the new one,
 * and the new member an invitation to it. An online meeting invitation (onlineMeetingInvitations)
 * starts a conversation with a meeting uri, of the inviter and the invited users. The stand-in
 * connects a new conversation at once when the invited user is signed in (an accept is answered
 * all the same); otherwise the invitation fails and the conversation waits as a missed item for
 * that user's next application. The conversation logs of an application list
 * the user's conversations of earlier sign-ins (the live ones come as events). Each application has
 * its own event queue, served by long polls held up to {@link #POLL_SECONDS} seconds, which always
 * answer a "next" link. A sender's events follow its POST by {@link #SENDER_DELAY_MS} ms, since
 * the app stores the returned Location before it can match the event that confirms it. An incoming
 * message that no poll has taken {@link #PUSH_AFTER_MS} ms later (the app's event channel is
 * stopped, as in WAKE_UP sync mode) is also pushed to the user's devices registered with the
 * {@link UploadServer}, with the keys LyncEventHandler.handleGcmData reads: "si" sender uri, "sn"
 * sender name, "ii" conversation id; the events stay queued for the app's next poll.
 */
public final class ChatConversations {

    static final int POLL_SECONDS = 20;
    static final long SENDER_DELAY_MS = 300;
    static final long PUSH_AFTER_MS = 1000;
    private static final String APPS = ChatServer.APPS;

    private final ChatServer server;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<String, Conversation> conversations = new ConcurrentHashMap<>();
    private final Map<Integer, Queue> queues = new ConcurrentHashMap<>();
    /** Conversations started while the invited user had no application, by that user. */
    private final Map<ChatServer.User, List<Conversation>> missed = new ConcurrentHashMap<>();
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chat-server-events");
        t.setDaemon(true);
        return t;
    });

    /** One conversation: its members in the order they joined, and its messages. */
    static final class Conversation {
        final String id;
        /** Set for an online meeting: its uri, and the subject of its invitation. */
        String meetingUri;
        String subject = "";
        /** The highest application id when it started: later applications see it in their logs. */
        int lastApp;
        final List<ChatServer.User> members = new CopyOnWriteArrayList<>();
        final List<String[]> messages = new CopyOnWriteArrayList<>();

        Conversation(String id) {
            this.id = id;
        }
    }

    /** The events waiting for one application's next poll, by sender rel ("communication", "people"). */
    static final class Queue {
        final Map<String, List<Map<String, Object>>> events = new LinkedHashMap<>();
        int ack = 1;
    }

    private ChatConversations(ChatServer server) {
        this.server = server;
    }

    public static ChatConversations install(ChatServer server) {
        ChatConversations conversations = new ChatConversations(server);
        conversations.routes();
        return conversations;
    }

    private void routes() {
        String app = APPS + "/(\\d+)";
        String conv = app + "/communication/conversations/([^/]+)";
        server.route("GET", app + "/events", true, r -> {
            ChatServer.App a = server.app(r, r.match.group(1));
            return a == null ? ChatServer.notFound() : ChatServer.json(200, poll(a));
        });
        server.route("POST", app + "/communication/messagingInvitations", true, r -> {
            ChatServer.App a = server.app(r, r.match.group(1));
            return a == null ? ChatServer.notFound() : startMessaging(a, r.body);
        });
        server.route("POST", app + "/communication/onlineMeetingInvitations", true, r -> {
            ChatServer.App a = server.app(r, r.match.group(1));
            return a == null ? ChatServer.notFound() : startMeeting(a, r.body);
        });
        server.route("GET", app + "/communication/(?:messaging|onlineMeeting)Invitations/([^/]+)", true, r -> {
            ChatServer.App a = server.app(r, r.match.group(1));
            Conversation c = conversations.get(r.match.group(2));
            return a == null || c == null ? ChatServer.notFound()
                    : ChatServer.json(200, invitation(a, c, c.members.get(0) == a.user ? "Outgoing" : "Incoming", "Connected"));
        });
        // Accept and decline change nothing and are answered with 204, so a decline leaves the
        // conversation connected. A real server ends the invitation on a decline.
        server.route("POST", app + "/communication/(?:messaging|onlineMeeting)Invitations/([^/]+)/(accept|decline)", true,
                r -> member(r) == null ? ChatServer.notFound() : ChatServer.empty(204));
        server.route("POST", conv + "/messaging/messages", true, r -> {
            Conversation c = member(r);
            return c == null ? ChatServer.notFound() : send(server.app(r, r.match.group(1)), c, r.body);
        });
        server.route("GET", conv + "/messaging/messages/(\\d+)", true, r -> {
            Conversation c = member(r);
            int n = Integer.parseInt(r.match.group(3));
            if (c == null || n >= c.messages.size()) {
                return ChatServer.notFound();
            }
            ChatServer.App a = server.app(r, r.match.group(1));
            String[] m = c.messages.get(n);
            return ChatServer.json(200, message(a, c, n, m[0].equals(a.user.uri) ? "Outgoing" : "Incoming", m[0], m[1]));
        });
        server.route("GET", conv + "/messaging", true, r -> {
            Conversation c = member(r);
            return c == null ? ChatServer.notFound() : ChatServer.json(200, messaging(server.app(r, r.match.group(1)), c));
        });
        server.route("POST", conv + "/addParticipant", true, r -> {
            Conversation c = member(r);
            ChatServer.User u = user(new JsonParser().parse(r.body).getAsJsonObject().get("to").getAsString());
            return c == null || u == null ? ChatServer.notFound() : addParticipant(c, u);
        });
        // setIsTyping: the app takes the conversation id from this href with a greedy match, so
        // the link is the conversation itself.
        server.route("POST", conv, true, r -> {
            Conversation c = member(r);
            if (c == null) {
                return ChatServer.notFound();
            }
            ChatServer.App a = server.app(r, r.match.group(1));
            typing(a, c, "added");
            later.schedule(() -> typing(a, c, "deleted"), 5, TimeUnit.SECONDS);
            return ChatServer.empty(204);
        });
        history(app);
        missedItems(app, conv);
        server.route("GET", conv + "/participants/([^/]+)", true, r -> {
            Conversation c = member(r);
            ChatServer.User u = c == null ? null : user("sip:" + r.match.group(3));
            return u == null ? ChatServer.notFound()
                    : ChatServer.json(200, participant(server.app(r, r.match.group(1)), c, u));
        });
    }

    // ---- conversations missed while the user had no application ----

    private void missedItems(String app, String conv) {
        server.route("GET", "/conversations", true, r -> {
            List<ChatServer.App> apps = appsOf(r.user);
            List<Object> links = new ArrayList<>();
            if ("missed".equals(r.query.get("filter")) && !apps.isEmpty()) {
                ChatServer.App a = apps.get(apps.size() - 1);
                for (Conversation c : missed.getOrDefault(r.user, List.of())) {
                    links.add(ChatServer.link(href(a, c, "conversation")));
                }
            }
            return ChatServer.json(200, Map.of("_links", Map.of("conversation", links)));
        });
        server.route("GET", conv, true, r -> {
            Conversation c = member(r);
            ChatServer.App a = server.app(r, r.match.group(1));
            return c == null ? ChatServer.notFound() : ChatServer.json(200, Map.of("_links", Map.of(
                    "self", ChatServer.link(href(a, c, "conversation")),
                    "attendees", ChatServer.link(href(a, c, "conversation") + "/attendees"))));
        });
        server.route("GET", conv + "/attendees", true, r -> {
            Conversation c = member(r);
            if (c == null) {
                return ChatServer.notFound();
            }
            List<Object> participants = new ArrayList<>();
            for (ChatServer.User u : c.members) {
                participants.add(participant(server.app(r, r.match.group(1)), c, u));
            }
            return ChatServer.json(200, Map.of("_embedded", Map.of("participant", participants)));
        });
        server.route("DELETE", conv, true, r -> {
            Conversation c = member(r);
            if (c == null) {
                return ChatServer.notFound();
            }
            missed.getOrDefault(r.user, new ArrayList<>()).remove(c);
            return ChatServer.empty(204);
        });
    }

    // ---- conversation logs (and their batch parts) and their transcripts ----

    private void history(String app) {
        String logs = app + "/communication/conversationLogs";
        server.route("GET", logs, true, r -> {
            ChatServer.App a = server.app(r, r.match.group(1));
            if (a == null) {
                return ChatServer.notFound();
            }
            List<Conversation> mine = new ArrayList<>();
            for (Conversation c : conversations.values()) {
                if (c.members.contains(a.user) && c.lastApp < a.id && !c.messages.isEmpty()) {
                    mine.add(c);
                }
            }
            mine.sort((x, y) -> Integer.parseInt(y.id) - Integer.parseInt(x.id));
            int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "20"));
            List<Object> page = new ArrayList<>();
            for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) {
                page.add(ChatServer.link(a.href() + "/communication/conversationLogs/" + mine.get(i).id));
            }
            return ChatServer.json(200, Map.of("_links", Map.of("conversationLog", page)));
        });
        server.route("GET", logs + "/([^/]+)", true, r -> {
            ChatServer.App a = server.app(r, r.match.group(1));
            Conversation c = member(r);
            if (c == null) {
                return ChatServer.notFound();
            }
            List<Object> recipients = new ArrayList<>();
            for (ChatServer.User u : c.members) {
                if (u != a.user) {
                    recipients.add(Map.of("sipUri", u.uri, "displayName", u.name));
                }
            }
            Map<String, Object> links = new LinkedHashMap<>();
            links.put("self", ChatServer.link(a.href() + "/communication/conversationLogs/" + c.id));
            links.put("conversationLogTranscripts", ChatServer.link(a.href() + "/communication/conversationLogs/" + c.id + "/transcripts"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("threadId", "thread-" + c.id);
            out.put("creationTime", "/Date(" + c.messages.get(0)[2] + ")/");
            out.put("status", "Ended");
            out.put("totalRecipientsCount", recipients.size());
            out.put("_links", links);
            out.put("_embedded", Map.of("conversationLogRecipient", recipients));
            return ChatServer.json(200, out);
        });
        server.route("GET", logs + "/([^/]+)/transcripts", true, r -> {
            ChatServer.App a = server.app(r, r.match.group(1));
            Conversation c = member(r);
            if (c == null) {
                return ChatServer.notFound();
            }
            List<Object> transcripts = new ArrayList<>();
            for (int n = 0; n < c.messages.size(); n++) {
                String[] m = c.messages.get(n);
                Map<String, Object> message = Map.of("_links", Map.of(
                        "self", ChatServer.link(href(a, c, "message") + n), "plainMessage", ChatServer.link(data(m[1]))));
                Map<String, Object> links = new LinkedHashMap<>();
                links.put("self", ChatServer.link(a.href() + "/communication/conversationLogs/" + c.id + "/transcripts/" + n));
                links.put(m[0].equals(a.user.uri) ? "me" : "contact", ChatServer.link(a.href() + "/people/" + bare(m[0])));
                Map<String, Object> transcript = new LinkedHashMap<>();
                transcript.put("timeStamp", "/Date(" + m[2] + ")/");
                transcript.put("_links", links);
                transcript.put("_embedded", Map.of("messageTranscript", message));
                transcripts.add(transcript);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("_links", Map.of("self", ChatServer.link(a.href() + "/communication/conversationLogs/" + c.id + "/transcripts")));
            out.put("_embedded", Map.of("conversationLogTranscript", transcripts));
            return ChatServer.json(200, out);
        });
    }

    /** The conversation of the request's href, when its user is a member of it. */
    private Conversation member(ChatServer.Request r) {
        ChatServer.App a = server.app(r, r.match.group(1));
        Conversation c = conversations.get(r.match.group(2));
        return a != null && c != null && c.members.contains(a.user) ? c : null;
    }

    private ChatServer.User user(String uri) {
        for (ChatServer.User u : server.users.values()) {
            if (u.uri.equalsIgnoreCase(uri)) {
                return u;
            }
        }
        return null;
    }

    // ---- start a conversation, send a message ----

    /** A new conversation, later than the applications signed in now (their logs leave it out). */
    private Conversation conversation() {
        Conversation c = new Conversation(String.valueOf(nextId.getAndIncrement()));
        for (int id : server.apps.keySet()) {
            c.lastApp = Math.max(c.lastApp, id);
        }
        conversations.put(c.id, c);
        return c;
    }

    private ChatServer.Response startMessaging(ChatServer.App from, String body) throws Exception {
        JsonObject invite = new JsonParser().parse(body).getAsJsonObject();
        ChatServer.User to = invite.has("to") ? user(invite.get("to").getAsString()) : null;
        if (to == null) {
            return ChatServer.error(404, "NotFound", "UserNotFound", "No such user");
        }
        String text = text(invite.getAsJsonObject("_links").getAsJsonObject("message").get("href").getAsString());
        Conversation c = conversation();
        c.members.add(from.user);
        c.members.add(to);
        c.messages.add(new String[] {from.user.uri, text, String.valueOf(System.currentTimeMillis())});

        if (appsOf(to).isEmpty()) {
            missed.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(c);
            later.schedule(() -> {
                deliver(from, event("messagingInvitation", href(from, c, "invitation"), "started", null,
                        invitation(from, c, "Outgoing", "Connecting")));
                Map<String, Object> failed = event("messagingInvitation", href(from, c, "invitation"), "completed",
                        "Failure", invitation(from, c, "Outgoing", "Disconnected"));
                failed.put("reason", Map.of("code", "RemoteFailure", "subcode", "TemporarilyUnavailable"));
                deliver(from, failed);
            }, SENDER_DELAY_MS, TimeUnit.MILLISECONDS);
            return ChatServer.empty(201).header("Location", href(from, c, "invitation"));
        }
        // The invited user's applications are joined and get the first message without any accept,
        // and the sender's invitation completes with Success in the same run. A real server keeps
        // the sender's invitation Connecting until the invited side accepts.
        later.schedule(() -> {
            deliver(from, event("messagingInvitation", href(from, c, "invitation"), "started", null,
                    invitation(from, c, "Outgoing", "Connecting")));
            join(c, to);
            for (ChatServer.App a : appsOf(to)) {
                deliverOrPush(a, event("message", href(a, c, "message") + 0, "completed", "Success",
                        message(a, c, 0, "Incoming", from.user.uri, text)), from.user, c);
            }
            deliver(from, event("messagingInvitation", href(from, c, "invitation"), "completed", "Success",
                    invitation(from, c, "Outgoing", "Connected")));
            deliver(from, event("messaging", href(from, c, "messaging"), "updated", null, messaging(from, c)));
        }, SENDER_DELAY_MS, TimeUnit.MILLISECONDS);
        return ChatServer.empty(201).header("Location", href(from, c, "invitation"));
    }

    /** An ad hoc online meeting of the inviter and the users of "to", with the given subject. */
    private ChatServer.Response startMeeting(ChatServer.App from, String body) {
        JsonObject invite = new JsonParser().parse(body).getAsJsonObject();
        List<ChatServer.User> members = new ArrayList<>(List.of(from.user));
        for (JsonElement to : invite.getAsJsonArray("to")) {
            members.add(user(to.getAsString()));
        }
        if (members.contains(null)) {
            return ChatServer.error(404, "NotFound", "UserNotFound", "No such user");
        }
        Conversation c = conversation();
        c.meetingUri = from.user.uri + ";gruu;opaque=app:conf:focus:id:" + c.id;
        c.subject = invite.has("subject") ? invite.get("subject").getAsString() : "";
        c.members.addAll(members);
        // The inviter's own applications get no onlineMeetingInvitation events, only the 201 with
        // its Location. A real server reports the organizer's invitation on its event channel as
        // it goes from started to completed.
        later.schedule(() -> {
            for (ChatServer.User u : c.members.subList(1, c.members.size())) {
                join(c, u);
            }
        }, SENDER_DELAY_MS, TimeUnit.MILLISECONDS);
        return ChatServer.empty(201).header("Location", href(from, c, "invitation"));
    }

    /** Adds u to c: every other member's applications get a participant "added" event, u's an invitation. */
    private ChatServer.Response addParticipant(Conversation c, ChatServer.User u) {
        if (!c.members.contains(u)) {
            c.members.add(u);
            later.schedule(() -> {
                for (ChatServer.User m : c.members) {
                    if (m != u) {
                        appsOf(m).forEach(a -> deliver(a, added(a, c, u)));
                    }
                }
                join(c, u);
            }, SENDER_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        return ChatServer.empty(204);
    }

    /**
     * The invitation of u's applications to c, connected at once, from its first member; the other
     * members follow as participants added.
     */
    private void join(Conversation c, ChatServer.User u) {
        String rel = c.meetingUri == null ? "messagingInvitation" : "onlineMeetingInvitation";
        for (ChatServer.App a : appsOf(u)) {
            deliver(a, event(rel, href(a, c, "invitation"), "started", null, invitation(a, c, "Incoming", "Connecting")));
            deliver(a, event(rel, href(a, c, "invitation"), "completed", "Success", invitation(a, c, "Incoming", "Connected")));
            deliver(a, event("messaging", href(a, c, "messaging"), "updated", null, messaging(a, c)));
            for (ChatServer.User m : c.members.subList(1, c.members.size())) {
                if (m != u) {
                    deliver(a, added(a, c, m));
                }
            }
        }
    }

    private ChatServer.Response send(ChatServer.App from, Conversation c, String text) {
        int n = c.messages.size();
        c.messages.add(new String[] {from.user.uri, text, String.valueOf(System.currentTimeMillis())});
        later.schedule(() -> {
            for (ChatServer.User u : c.members) {
                for (ChatServer.App a : appsOf(u)) {
                    String direction = a == from ? "Outgoing" : "Incoming";
                    if (a == from) {
                        deliver(a, event("message", href(a, c, "message") + n, "completed", "Success",
                                message(a, c, n, direction, from.user.uri, text)));
                    } else if (u != from.user) {
                        deliverOrPush(a, event("message", href(a, c, "message") + n, "completed", "Success",
                                message(a, c, n, direction, from.user.uri, text)), from.user, c);
                    }
                }
            }
        }, SENDER_DELAY_MS, TimeUnit.MILLISECONDS);
        return ChatServer.empty(201).header("Location", href(from, c, "message") + n);
    }

    private void typing(ChatServer.App from, Conversation c, String type) {
        for (ChatServer.User u : c.members) {
            if (u != from.user) {
                for (ChatServer.App a : appsOf(u)) {
                    Map<String, Object> e = event("participant",
                            href(a, c, "conversation") + "/participants/" + bare(from.user.uri), type, null, null);
                    e.put("in", rel("typingParticipants", href(a, c, "conversation") + "/typingParticipants"));
                    deliver(a, e);
                }
            }
        }
    }

    // ---- the event channel ----

    private List<ChatServer.App> appsOf(ChatServer.User u) {
        List<ChatServer.App> out = new ArrayList<>();
        for (ChatServer.App a : server.apps.values()) {
            if (a.user == u) {
                out.add(a);
            }
        }
        return out;
    }

    private Queue queue(ChatServer.App a) {
        return queues.computeIfAbsent(a.id, k -> {
            Queue q = new Queue();
            List<Conversation> list = missed.get(a.user);
            if (list != null && !list.isEmpty()) {
                q.events.put("communication", new ArrayList<>(List.of(event("missedItems", a.href() + "/me/missedItems",
                        "updated", null, Map.of("missedConversationsCount", list.size())))));
            }
            return q;
        });
    }

    private void deliver(ChatServer.App a, Map<String, Object> event) {
        deliver(a, "communication", event);
    }

    void deliver(ChatServer.App a, String sender, Map<String, Object> event) {
        Queue q = queue(a);
        synchronized (q) {
            q.events.computeIfAbsent(sender, k -> new ArrayList<>()).add(event);
            q.notifyAll();
        }
    }

    /** Delivers an incoming message event; pushes it when no poll has taken it PUSH_AFTER_MS later. */
    private void deliverOrPush(ChatServer.App a, Map<String, Object> event, ChatServer.User from, Conversation c) {
        deliver(a, event);
        later.schedule(() -> {
            Queue q = queue(a);
            synchronized (q) {
                if (!q.events.getOrDefault("communication", List.of()).contains(event)) {
                    return;
                }
            }
            UploadServer uploads = UploadServer.running();
            if (uploads != null) {
                uploads.pushTo(a.user.uri, Map.of("si", from.uri, "sn", from.name, "ii", c.id));
            }
        }, PUSH_AFTER_MS, TimeUnit.MILLISECONDS);
    }

    /** Holds the poll until an event arrives or POLL_SECONDS pass; always gives a next link. */
    private Map<String, Object> poll(ChatServer.App a) throws InterruptedException {
        Queue q = queue(a);
        Map<String, List<Map<String, Object>>> events;
        int ack;
        synchronized (q) {
            long end = System.currentTimeMillis() + POLL_SECONDS * 1000L;
            while (q.events.isEmpty() && System.currentTimeMillis() < end && server.apps.containsKey(a.id)) {
                q.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            events = new LinkedHashMap<>(q.events);
            q.events.clear();
            ack = ++q.ack;
        }
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", ChatServer.link(a.href() + "/events?ack=" + (ack - 1)));
        links.put("next", ChatServer.link(a.href() + "/events?ack=" + ack));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("_links", links);
        List<Map<String, Object>> senders = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : events.entrySet()) {
            Map<String, Object> sender = rel(e.getKey(), a.href() + "/" + e.getKey());
            sender.put("events", e.getValue());
            senders.add(sender);
        }
        out.put("sender", senders);
        return out;
    }

    // ---- resources, as each application sees them ----

    private static String href(ChatServer.App a, Conversation c, String what) {
        String comm = a.href() + "/communication";
        switch (what) {
            case "invitation":
                return comm + (c.meetingUri == null ? "/messagingInvitations/" : "/onlineMeetingInvitations/") + c.id;
            case "messaging":
                return comm + "/conversations/" + c.id + "/messaging";
            case "message":
                return comm + "/conversations/" + c.id + "/messaging/messages/";
            default:
                return comm + "/conversations/" + c.id;
        }
    }

    private static String bare(String uri) {
        return uri.startsWith("sip:") ? uri.substring(4) : uri;
    }

    static Map<String, Object> rel(String rel, String href) {
        Map<String, Object> link = ChatServer.link(href);
        link.put("rel", rel);
        return link;
    }

    private static Map<String, Object> added(ChatServer.App a, Conversation c, ChatServer.User u) {
        return event("participant", href(a, c, "conversation") + "/participants/" + bare(u.uri), "added", null, null);
    }

    private static Map<String, Object> event(String rel, String href, String type, String status, Object embedded) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("link", rel(rel, href));
        e.put("type", type);
        if (status != null) {
            e.put("status", status);
        }
        if (embedded != null) {
            e.put("_embedded", Map.of(rel, embedded));
        }
        return e;
    }

    private Map<String, Object> invitation(ChatServer.App a, Conversation c, String direction, String state) {
        String conv = href(a, c, "conversation");
        ChatServer.User from = c.members.get(0);
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", ChatServer.link(href(a, c, "invitation")));
        links.put("conversation", ChatServer.link(conv));
        links.put("messaging", ChatServer.link(href(a, c, "messaging")));
        links.put("from", ChatServer.link(conv + "/participants/" + bare(from.uri)));
        links.put("to", ChatServer.link(a.href() + "/people/" + bare(c.members.get(1).uri)));
        if ("Incoming".equals(direction)) {
            links.put("accept", ChatServer.link(href(a, c, "invitation") + "/accept"));
            links.put("decline", ChatServer.link(href(a, c, "invitation") + "/decline"));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("direction", direction);
        out.put("state", state);
        out.put("threadId", "thread-" + c.id);
        out.put("subject", c.subject);
        if (c.meetingUri != null) {
            out.put("onlineMeetingUri", c.meetingUri);
        }
        out.put("_links", links);
        out.put("_embedded", Map.of("from", participant(a, c, from)));
        return out;
    }

    private static Map<String, Object> participant(ChatServer.App a, Conversation c, ChatServer.User u) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("name", u.name);
        out.put("uri", u.uri);
        out.put("_links", Map.of("self", ChatServer.link(href(a, c, "conversation") + "/participants/" + bare(u.uri))));
        return out;
    }

    private static Map<String, Object> messaging(ChatServer.App a, Conversation c) {
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", ChatServer.link(href(a, c, "messaging")));
        links.put("sendMessage", ChatServer.link(href(a, c, "messaging") + "/messages"));
        links.put("setIsTyping", ChatServer.link(href(a, c, "conversation")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("state", "Connected");
        out.put("_links", links);
        return out;
    }

    private static Map<String, Object> message(ChatServer.App a, Conversation c, int n, String direction,
                                               String sender, String text) {
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", ChatServer.link(href(a, c, "message") + n));
        links.put("participant", ChatServer.link(href(a, c, "conversation") + "/participants/" + bare(sender)));
        links.put("plainMessage", ChatServer.link(data(text)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("direction", direction);
        out.put("_links", links);
        return out;
    }

    /** data:text/plain;charset=utf-8,TEXT with TEXT URL-encoded, so it holds no comma. */
    static String data(String text) {
        try {
            return "data:text/plain;charset=utf-8," + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the app's invitation data link, which it sends unencoded after the comma. */
    static String text(String data) {
        // Everything after the first comma is taken as it stands, with no percent-decoding. A data
        // URL read as RFC 2397 describes has its data URL-encoded and decoded when read.
        return data.substring(data.indexOf(',') + 1);
    }
}
