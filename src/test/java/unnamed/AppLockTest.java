/*
 * Runs the app-lock sequence with real lifecycle calls on ActivityControllers. The sign-in screens
 * are destroyed and the started-activity queue is cleared first, so the next started intent can
 * only be the mask. The conversation list is then backgrounded for longer than the agent's
 * timeout, the agent sends its lock event, and bringing the list back starts MaskingActivity. The
 * mask finishes only after the agent signs in; resuming the list after that starts nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import host.agent.AgentActions;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The app lock: the app left for longer than the agent's single sign-on timeout, the agent's lock
 * event, then the app brought back shows the mask, which stays until the user signs in at the
 * agent; then the conversation list is back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class AppLockTest {

    @Test
    public void maskStaysUntilTheUserSignsInAtTheAgent() throws Exception {
        SignedInSession session = SignedInSession.signIn();
        // The login screen finishes asynchronously after sign-in, and tearing it down earlier
        // would cut its work short.
        assertTrue("login done", SignedInSession.await(() -> session.login.get().isFinishing()));
        // both sign-in screens are gone, as on a device; the list they open is opened here
        session.startup.pause().stop().destroy();
        session.login.pause().stop().destroy();
        // Clears intents the sign-in queued, so the assertions below see only what the lock
        // starts.
        shadowOf(session.app).clearNextStartedActivities();
        ActivityController<ChatActivity> list = Robolectric.buildActivity(ChatActivity.class,
                new Intent(session.app, ChatActivity.class).setAction("OPEN_NORMAL_VIEW_INTENT")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the agent locks the container 3 s after the last use; the user leaves the app for longer
        ManagementAgent.current().settings().setProperty("sso.timeoutMinutes", "0.05");
        // Stopping the list marks the moment of last use from which the timeout counts.
        list.pause().stop();
        Thread.sleep(3500);
        AgentActions agent = new AgentActions(ManagementAgent.current());
        agent.sendEvent(Event.CONTAINER_SSO_LOCK_UPDATE);
        // The lock is applied asynchronously after the event, so the test polls the SDK's locked
        // flag.
        assertTrue("locked", SignedInSession.await(MaaS360Sdk.getInstance(false)::isContainerLocked));

        list.restart().resume();
        // Returning to the list while locked must start the mask as the next activity.
        Intent started = shadowOf(session.app).getNextStartedActivity();
        assertEquals(MaskingActivity.class.getName(), started.getComponent().getClassName());
        // The list is paused, as it would be with the mask in front of it.
        list.pause();
        ActivityController<MaskingActivity> mask = Robolectric.buildActivity(MaskingActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a sign-in at the agent the mask must not close itself.
        assertFalse("mask stays", mask.get().isFinishing());

        agent.signIn();
        // The agent's sign-in unlocks the container and the mask closes asynchronously.
        assertTrue("mask gone", SignedInSession.await(() -> mask.get().isFinishing()));
        mask.pause().stop().destroy();
        list.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming the unlocked list starts no second mask.
        assertNull("no mask again", shadowOf(session.app).getNextStartedActivity());
        assertTrue("conversation list", list.get().findViewById(ViewIds.conversation_list_recycler_view).isShown());
    }
}
