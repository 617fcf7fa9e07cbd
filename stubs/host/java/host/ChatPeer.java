/*
 * Stand-in for another user's chat client: a user of the chat server stand-in, signed in over
 * plain HTTP, who polls its event channel and acts in conversations (tests and the start's steps).
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ChatPeer {
    private final String token;
    private final String app;
    private String events;
    /** Whether a typing notice of the other side came on the event channel. */
    public boolean sawTyping;
    /** The href of the conversation this user last started or was invited to. */
    public volatile String conversation;

    public ChatPeer(String login, String password) throws Exception {
        JsonObject t = call("POST", "/oauth/token", null, "application/x-www-form-urlencoded",
                "grant_type=password&username=" + URLEncoder.encode(login, "UTF-8") + "&password=" + password);
        token = t.get("access_token").getAsString();
        JsonObject a = call("POST", "/ucwa/oauth/v1/applications", token, "application/json", "{\"Culture\":\"en-US\"}");
        app = a.getAsJsonObject("_links").getAsJsonObject("self").get("href").getAsString();
        events = a.getAsJsonObject("_links").getAsJsonObject("events").get("href").getAsString();
        call("POST", app + "/me/makeMeAvailable", token, "application/json", "{\"SupportedModalities\":[\"Messaging\"]}");
    }

    /** The events of one poll. */
    public List<JsonObject> poll() throws Exception {
        JsonObject page = call("GET", events, token, "application/json", null);
        events = page.getAsJsonObject("_links").getAsJsonObject("next").get("href").getAsString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement sender : page.getAsJsonArray("sender")) {
            for (JsonElement e : sender.getAsJsonObject().getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                sawTyping |= event.has("in") && "typingParticipants".equals(event.getAsJsonObject("in").get("rel").getAsString());
                String rel = event.getAsJsonObject("link").get("rel").getAsString();
                if (rel.endsWith("Invitation") && event.has("_embedded")) {
                    conversation = conversationOf(event.getAsJsonObject("_embedded").getAsJsonObject(rel));
                }
                out.add(event);
            }
        }
        return out;
    }

    /** Polls until a message event arrives; returns it. */
    public JsonObject nextMessage() throws Exception {
        for (int i = 0; i < 5; i++) {
            for (JsonObject e : poll()) {
                if ("message".equals(e.getAsJsonObject("link").get("rel").getAsString())) {
                    return e.getAsJsonObject("_embedded").getAsJsonObject("message");
                }
            }
        }
        return null;
    }

    /** The text of a message resource (its plainMessage data link). */
    public static String text(JsonObject message) throws Exception {
        String data = message.getAsJsonObject("_links").getAsJsonObject("plainMessage").get("href").getAsString();
        return URLDecoder.decode(data.substring(data.indexOf(',') + 1), "UTF-8");
    }

    public String startConversation(String to, String text) throws Exception {
        return invite(app + "/communication/messagingInvitations",
                "{\"to\":\"" + to + "\",\"operationId\":\"1\",\"_links\":{\"message\":{\"href\":\"data:text/plain;charset=utf-8," + text + "\"}}}");
    }

    /** Invites the users (sip uris) to a new online meeting; returns the invitation's href. */
    public String meetingInvitation(String subject, String... to) throws Exception {
        return invite(app + "/communication/onlineMeetingInvitations",
                "{\"subject\":\"" + subject + "\",\"to\":[\"" + String.join("\",\"", to) + "\"]}");
    }

    /** Adds the user (a sip uri) to the conversation. */
    public void addParticipant(String conversationHref, String user) throws Exception {
        post(conversationHref + "/addParticipant", "application/json", "{\"to\":\"" + user + "\"}");
    }

    private String invite(String href, String body) throws Exception {
        String invitation = post(href, "application/json", body);
        conversation = conversationOf(call("GET", invitation, token, "application/json", null));
        return invitation;
    }

    private static String conversationOf(JsonObject invitation) {
        return invitation.getAsJsonObject("_links").getAsJsonObject("conversation").get("href").getAsString();
    }

    /** Posts on the conversation's setIsTyping link, which the stand-in gives as the conversation itself. */
    public void typing(String conversationHref) throws Exception {
        post(conversationHref, "application/json", "");
    }

    public void presence(String availability) throws Exception {
        post(app + "/me/presence", "application/json", "{\"availability\":\"" + availability + "\"}");
    }

    public String send(String conversationHref, String text) throws Exception {
        return post(conversationHref + "/messaging/messages", "text/plain", text);
    }

    private String post(String href, String type, String body) throws Exception {
        HttpURLConnection c = open("POST", href, token, type, body);
        c.getResponseCode();
        return c.getHeaderField("Location");
    }

    private static HttpURLConnection open(String method, String href, String token, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/" + URLEncoder.encode(href, "UTF-8")).openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(60000);
        c.setRequestProperty("Content-Type", type);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static JsonObject call(String method, String href, String token, String type, String body) throws Exception {
        HttpURLConnection c = open(method, href, token, type, body);
        if (c.getResponseCode() >= 300) {
            throw new IllegalStateException(method + " " + href + ": " + c.getResponseCode());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(buf);
        }
        String text = buf.toString("UTF-8");
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }
}
