/*
 * Base for tests that need a signed-in chat session with the app's services running. Before each
 * test it signs in through SignedInSession, asks NetworkHelperService to set up the session, and
 * waits until the event handler and outgoing message services have been started. Its await plays
 * the system's part: it builds each service the app starts, keeps one instance per class in a
 * shared map, passes every start command to it, and destroys those the app stops. The After method
 * destroys whatever the map still holds; the other helpers open a conversation, send text and read
 * back messages and list rows.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test base: the app on a managed device, signed in as alice from its login screen
 * (SignedInSession), with the services it starts, the event channel and the send queue among
 * them, run as the system would run them. Each test class runs in its own JVM, as the app keeps
 * its state in static singletons.
 */
public abstract class SignedInChatTest {

    MaaS360SecureChatApplication app;
    /**
     * Live service instances keyed by simple class name, one per class as the system keeps them,
     * so repeated starts reach the same object.
     */
    final Map<String, Service> services = new HashMap<>();

    @Before
    public void signIn() throws Exception {
        app = SignedInSession.signIn().app;
        // The session setup makes the app start its event and send services; await below builds
        // and runs them as their starts appear.
        BroadcastSender.startService("EVENT_SETUP_CURRENT_SESSION", null, NetworkHelperService.class);
        assertTrue("event channel and send queue running", await(() -> services.containsKey("EventHandlerService")
                && services.containsKey("OutgoingMessageService")));
    }

    @After
    public void stopServices() {
        // Runs after a failed test too, so services left running are always destroyed.
        for (Service s : services.values()) {
            s.onDestroy();
        }
    }

    // ---- helpers: the system's part (starting services), the user's part (typing, tapping) ----

    ChatSettings open(long convId) {
        // Opens ChatActivity on one conversation by its local id and returns the ConversationView
        // fragment, failing if it is absent.
        Intent intent = new Intent(app, ChatActivity.class);
        intent.setAction("OPEN_CONVERSATION_VIEW_INTENT_WITH_CONVERSATION_ID");
        intent.putExtra("LOCAL_CONVERSATION_ID", convId);
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Idling lets the pending fragment transaction commit; without it the tag lookup can come
        // back null.
        shadowOf(Looper.getMainLooper()).idle();
        ChatSettings f = (ChatSettings) c.get().getSupportFragmentManager().findFragmentByTag("ConversationView");
        assertNotNull(f);
        return f;
    }

    void type(ChatSettings conversation, String text) {
        // Only enters the text and clicks send, then idles for the click's posted work; reaching
        // the server still needs await to run the started services.
        conversation.messageInput.setText(text);
        conversation.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the delivery status of the first message in the conversation whose content equals
     * the text, or null when none does; later duplicates are ignored.
     */
    static String status(long convId, String text) {
        for (ChatMessage m : ChatMessage.queryList("localConvId=?", new String[] {String.valueOf(convId)}, null)) {
            if (text.equals(m.getMessageContent())) {
                return m.getDeliveryStatus();
            }
        }
        return null;
    }

    /** The contents of the conversation's messages and events. */
    static List<String> contents(long convId) {
        List<String> out = new ArrayList<>();
        // The query passes null as its ordering, so callers check membership, not position.
        for (ChatMessage m : ChatMessage.queryList("localConvId=?", new String[] {String.valueOf(convId)}, null)) {
            out.add(m.getMessageContent());
        }
        return out;
    }

    /** The rows a list shows, laid out on a 480x800 screen. */
    static int rows(RecyclerView list) {
        // A fixed 480x800 measure and layout makes the RecyclerView create only the rows that fit,
        // so the count is what such a screen shows, not the adapter's item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildCount();
    }

    /** The texts of the visible views {@code id} in the rows a list shows. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // rows(list) is called again on every loop check, laying the list out each time; the
        // children stay the same while nothing changes the list.
        for (int i = 0; i < rows(list); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows without the view, or with it invisible or gone, add nothing, so the result can
            // be shorter than the row count.
            if (text != null && text.getVisibility() == View.VISIBLE) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /**
     * Runs the services the app started and stops those it stopped, as the system would, until the
     * condition holds.
     */
    boolean await(BooleanSupplier condition) throws Exception {
        // A 30-second deadline, longer than the 20 seconds of the activation await.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Stops are handled before starts, so a service stopped and started again within one
            // turn is built afresh rather than reused.
            for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
                Service s = services.remove(Class.forName(i.getComponent().getClassName()).getSimpleName());
                if (s != null) {
                    s.onDestroy();
                }
            }
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                // Starts with no component or for another package are skipped, as they name no
                // service class of this app to build.
                if (i.getComponent() == null || !app.getPackageName().equals(i.getComponent().getPackageName())) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                Service s = services.get(type.getSimpleName());
                // The first start builds the service through Robolectric with create, so onCreate
                // runs once; later starts only deliver another onStartCommand.
                if (s == null) {
                    s = Robolectric.buildService(type, i).create().get();
                    services.put(type.getSimpleName(), s);
                }
                // Every delivery uses flags 0 and start id 1.
                s.onStartCommand(i, 0, 1);
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
