package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.securechat.gcm.ChatGCMListenerService;
import com.zalrenex.maas360.android.securechat.gcm.ChatGCMNotificationsService;
import com.zalrenex.maas360.android.securechat.services.LyncEventHandler;

import host.ChatPeer;
import host.UploadServer;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 10: with the event channel stopped (WAKE_UP sync mode in the background) bob's new
 * conversation comes as a push to the device alice's app registered; EVENT_GCM_RECEIVED records
 * it as a missed conversation (LyncEventHandler.handleGcmData), and the channel, once running
 * again, fetches the message, which is notified.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class WakeUpPushTest {

    @After
    public void stopUploads() {
        UploadServer.stopRunning();
    }

    @Test
    public void pushRecordsTheMissedConversationAndTheChannelFetchesItsMessage() throws Exception {
        SignedInSession session = SignedInSession.signIn();
        UploadServer.start(UploadServer.PORT, ManagementAgent.current().settings().getProperty("securityKey"));
        for (String action : new String[] {"ACTION_CHECK_AND_FETCH_GCM_REGISTRATION_TOKEN", "ACTION_UPLOAD_NOTIFICATION_SETTINGS_PAYLOAD"}) {
            Robolectric.buildIntentService(ChatGCMNotificationsService.class,
                    new Intent(session.app, ChatGCMNotificationsService.class).setAction(action)).create().handleIntent();
        }

        new ChatPeer("example.com\\bob", "bob-pw").startConversation("sip:alice@example.com", "wake up");
        List<Intent> push = new ArrayList<>();
        assertTrue("pushed", SignedInSession.await(() -> {
            for (Intent i; (i = shadowOf(session.app).getNextStartedService()) != null; ) {
                if (ChatGCMListenerService.class.getName().equals(i.getComponent().getClassName())) {
                    push.add(i);
                }
            }
            return !push.isEmpty();
        }));
        Robolectric.buildService(ChatGCMListenerService.class, push.get(0)).create().startCommand(0, 1);
        session.runServices();
        long convId = LocalConversation.findIdByPartId("sip:bob@example.com");
        assertTrue("missed conversation recorded", contents(convId).contains("missedConversation"));

        LyncEventHandler channel = new LyncEventHandler();
        new Thread(channel).start();
        try {
            assertTrue(SignedInSession.await(() -> contents(convId).contains("wake up")));
            NotificationManager nm = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue("notified", SignedInSession.await(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
        } finally {
            channel.stop();
        }
    }

    private static List<String> contents(long convId) {
        List<String> out = new ArrayList<>();
        for (ChatMessage m : ChatMessage.queryList("localConvId=?", new String[] {String.valueOf(convId)}, null)) {
            out.add(m.getMessageContent());
        }
        return out;
    }
}
