// Stand-in for the others around the device (other chat users, the agent app, other apps), for the start command's steps.
package host;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;

import host.agent.AgentActions;
import host.agent.ManagementAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LockReason;

/**
 * The other side of the start command's steps (AppHost): other users of the chat server stand-in
 * ({@code peer}), the agent stand-in ({@code agent}), other apps that start the app's activities
 * ({@code intent}) or read its presence provider ({@code query}). Each acts through its own
 * stand-in: ChatPeer, AgentActions, the platform's startActivity and ContentResolver.
 */
final class OtherSide {

    private static final Pattern WORD = Pattern.compile("([^\\s\"]*)\"([^\"]*)\"|(\\S+)");

    private final Application app;
    private final Map<String, Peer> peers = new HashMap<>();
    private AgentActions agent;

    OtherSide(Application app) {
        this.app = app;
    }

    /** {@code peer <user> <verb> [args]}: one other user of the chat server acts. */
    void peer(String line) throws Exception {
        String[] p = line.split("\\s+", 3);
        String rest = p.length > 2 ? p[2] : "";
        String[] to = rest.split("\\s+", 2);
        Peer peer = peers.get(p[0]);
        if (peer == null && !"signin".equals(p[1])) {
            throw new IllegalStateException("peer " + p[0] + " has not signed in");
        }
        switch (p[1]) {
            case "signin": peers.put(p[0], new Peer(p[0])); break;
            case "invite": peer.client.startConversation(user(to[0]).uri, to.length > 1 ? to[1] : ""); break;
            case "send": peer.client.send(peer.conversation(), rest); break;
            case "typing": peer.client.typing(peer.conversation()); break;
            case "presence": peer.client.presence(rest); break;
            case "add": peer.client.addParticipant(peer.conversation(), user(rest).uri); break;
            case "meeting": peer.client.meetingInvitation(words(rest).get(0), uris(words(rest))); break;
            default: AppHost.say("unknown peer step: " + p[1]);
        }
    }

    /** {@code agent <verb> [args]}: the agent app changes its policy, sends an event or a command. */
    void agent(String line) throws Exception {
        List<String> a = words(line);
        if (agent == null) {
            agent = new AgentActions(ManagementAgent.current());
        }
        switch (a.get(0)) {
            case "policy": agent.changePolicy(a.get(1), a.get(2), value(a.get(3), true)); break;
            case "event": agent.sendEvent(Event.valueOf(a.get(1))); break;
            case "unlock": agent.signIn(); break;
            case "command": AppHost.say("agent command reply: " + agent.command(a.get(1), bundle(a.subList(2, a.size()), false))); break;
            default: AppHost.say("unknown agent step: " + a.get(0));
        }
    }

    /**
     * {@code intent <activity|action> [key=value ...]}: another app starts one of the app's
     * activities, named by its class (or simple name) or reached through an action of its filters.
     */
    void intent(String line) throws Exception {
        List<String> a = words(line);
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setPackage(app.getPackageName());
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(a.get(0)) || info.name.endsWith("." + a.get(0))) {
                intent.setClassName(app, info.name);
            }
        }
        if (intent.getComponent() == null) {
            intent.setAction(a.get(0));
        }
        app.startActivity(intent.putExtras(bundle(a.subList(1, a.size()), true)));
    }

    /** {@code query <content-uri> [selection-arg ...]}: another app queries a provider of the app. */
    void query(String line) {
        List<String> a = words(line);
        String[] args = a.size() > 1 ? a.subList(1, a.size()).toArray(new String[0]) : null;
        try (Cursor c = app.getContentResolver().query(Uri.parse(a.get(0)), null, null, args, null)) {
            if (c == null) {
                AppHost.say("query: no cursor");
                return;
            }
            AppHost.say("query: " + String.join(" | ", c.getColumnNames()));
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.add(c.getString(i));
                }
                AppHost.say("  " + String.join(" | ", row));
            }
        } catch (RuntimeException e) {
            AppHost.say("query refused: " + e);
        }
    }

    /** Words of a step; a "quoted part" (also after key=) keeps its spaces. */
    private static List<String> words(String line) {
        List<String> out = new ArrayList<>();
        for (Matcher m = WORD.matcher(line); m.find(); ) {
            out.add(m.group(3) != null ? m.group(3) : m.group(1) + m.group(2));
        }
        return out;
    }

    /** key=value pairs as a Bundle: see {@link #value}. */
    private static Bundle bundle(List<String> pairs, boolean numbers) {
        Bundle out = new Bundle();
        for (String pair : pairs) {
            String key = pair.substring(0, pair.indexOf('='));
            Object v = value(pair.substring(pair.indexOf('=') + 1), numbers);
            if (v instanceof Boolean) out.putBoolean(key, (Boolean) v);
            else if (v instanceof Integer) out.putInt(key, (Integer) v);
            else if (v instanceof Long) out.putLong(key, (Long) v);
            else if (v instanceof byte[]) out.putByteArray(key, (byte[]) v);
            else out.putString(key, (String) v);
        }
        return out;
    }

    /**
     * true/false; with numbers, 12 (int) and 12L (long); wipe:&lt;LockReason&gt; or wipe:off (the
     * agent's selective-wipe status, enforced with that reason or lifted); otherwise text.
     */
    private static Object value(String text, boolean numbers) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        } else if (numbers && text.matches("-?\\d+")) {
            return Integer.valueOf(text);
        } else if (numbers && text.matches("-?\\d+L")) {
            return Long.valueOf(text.substring(0, text.length() - 1));
        } else if (text.startsWith("wipe:")) {
            boolean on = !text.equals("wipe:off");
            return new MaaS360SelectiveWipeStatus(on, on, on ? LockReason.valueOf(text.substring(5)) : null).writeToString();
        }
        return text;
    }

    /** A user of the chat server stand-in by login, or by the name after its domain. */
    private static ChatServer.User user(String name) throws Exception {
        for (ChatServer.User u : ChatServer.start().users.values()) {
            if (u.login.equalsIgnoreCase(name) || u.login.toLowerCase(Locale.ROOT).endsWith("\\" + name.toLowerCase(Locale.ROOT))) {
                return u;
            }
        }
        throw new IllegalArgumentException("no user " + name + " in " + ChatServer.USERS_FILE);
    }

    /** The sip uris of the users named after the first word (as in {@link #user}). */
    private static String[] uris(List<String> words) throws Exception {
        String[] out = new String[words.size() - 1];
        for (int i = 0; i < out.length; i++) {
            out[i] = user(words.get(i + 1)).uri;
        }
        return out;
    }

    /** Another user's client: it polls its event channel and prints what it receives. */
    private static final class Peer implements Runnable {
        final String name;
        final ChatPeer client;

        Peer(String name) throws Exception {
            ChatServer.User u = user(name);
            this.name = name;
            client = new ChatPeer(u.login, u.password);
            Thread poller = new Thread(this, "peer " + name);
            poller.setDaemon(true);
            poller.start();
        }

        String conversation() {
            String conversation = client.conversation;
            if (conversation == null) {
                throw new IllegalStateException("peer " + name + " has no conversation yet");
            }
            return conversation;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    for (JsonObject e : client.poll()) {
                        String rel = e.getAsJsonObject("link").get("rel").getAsString();
                        JsonObject m = rel.equals("message") ? e.getAsJsonObject("_embedded").getAsJsonObject("message") : null;
                        if (m != null && "Incoming".equals(m.get("direction").getAsString())) {
                            AppHost.say("peer " + name + " received: " + ChatPeer.text(m));
                        }
                    }
                }
            } catch (Exception stopped) {
                // the server stopped: the client goes with it
            }
        }
    }
}
