/*
 * Extends the signed-in base but replaces its setup. With WAKE_UP sync mode set before the class
 * runs, it starts the upload server with the agent's security key and signs in, so the event and
 * send services are started by the ChatActivity the test opens. The test backgrounds that activity
 * and advances the main looper until the stop alarm fires. It then waits until the event handler
 * service and its polling thread are gone. A peer's new conversation must then arrive only as a
 * notification and a missed-conversation entry, and sending the notification's intent reopens the
 * app, whose channel then fetches the real message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.securechat.services.EventHandlerService;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import host.ChatPeer;
import host.UploadServer;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Push notification of a new message in WAKE_UP sync mode: the app fetches its push token at
 * launch and uploads its push settings at sign-in; in the background its stop alarm ends the event
 * channel; bob's new conversation then comes as a push through the upload server, the app records
 * it as a missed conversation and notifies it, and the app brought back by the notification
 * fetches the message on its channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class WakeUpPushTest extends SignedInChatTest {

    @BeforeClass
    public static void wakeUpSyncMode() {
        System.setProperty("agent.policy.MaaS360SecureChatSettings.SecureChatSyncMode", "WAKE_UP");
    }

    /** Signs in with the upload server running; the session is the one ChatActivity sets up. */
    @Before
    @Override
    public void signIn() throws Exception {
        // The upload server has to run before sign-in, which uploads the push settings; it is
        // given the agent's securityKey.
        UploadServer.start(UploadServer.PORT, ManagementAgent.current().settings().getProperty("securityKey"));
        app = SignedInSession.signIn().app;
    }

    @After
    public void stopUploads() {
        // Runs after a failed test too, so the upload server never outlives its test.
        UploadServer.stopRunning();
    }

    @Test
    public void pushWhileTheChannelIsStoppedIsNotifiedAndTheReopenedAppFetchesTheMessage() throws Exception {
        // The app goes to the background; 15 minutes later its alarm stops the event channel.
        ShadowAlarmManager.setAutoSchedule(true);
        // Opening the conversation list is what starts the event and send services, as this
        // class's setup does not start the session itself.
        ActivityController<ChatActivity> list = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).setAction("OPEN_NORMAL_VIEW_INTENT")).setup();
        assertTrue("event channel and send queue running", await(() -> services.containsKey("EventHandlerService")
                && services.containsKey("OutgoingMessageService")));
        // Pausing and stopping the only activity puts the app in the background.
        list.pause().stop();
        // With auto-scheduling on, alarms go onto the main looper, so advancing its clock past 15
        // minutes lets the app's stop alarm fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue("channel stopped", await(() -> !EventHandlerService.isRunning()));
        // Its last poll ends before bob writes.
        assertTrue("poll ended", await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "LyncEventHandler".equals(t.getName()))));

        // The peer writes as another user into a new conversation while the channel is stopped, so
        // the message can reach the app only as a push.
        new ChatPeer("example.com\\bob", "bob-pw").startConversation("sip:alice@example.com", "wake up");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("notified", await(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
        // The conversation is found by the peer's participant id; it is created when the push is
        // handled.
        long convId = LocalConversation.findIdByPartId("sip:bob@example.com");
        assertTrue("missed conversation recorded", contents(convId).contains("missedConversation"));
        // Only the missed-conversation event is stored; the message text arrives later, over the
        // reopened channel.
        assertFalse(contents(convId).contains("wake up"));
        // The conversation list's line shows the missed conversation.
        assertEquals("missedConversation", LocalConversation.findById(convId).getLatestMsg());

        Notification invite = shadowOf(nm).getAllNotifications().get(0);
        // Clearing earlier starts makes the next started activity the one the notification opens.
        shadowOf(app).clearNextStartedActivities();
        invite.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(convId, opened.getLongExtra("LOCAL_CONVERSATION_ID", -1));
        // The notification's intent goes to the launcher screen with the conversation id; building
        // it starts ChatActivity, which reopens the channel that fetches the message.
        Robolectric.buildActivity(ChatStartupActivity.class, opened).setup();
        Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue("message fetched", await(() -> contents(convId).contains("wake up")));
    }

}
