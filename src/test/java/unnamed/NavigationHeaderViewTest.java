/*
 * Signs in, opens the chat screen, empties the started-activity queue and taps the drawer header's
 * launcher. The only activity left to inspect is then the one the tap starts. The tap must finish
 * the chat screen and start an activity in the agent app's package with isBackFromFirstPartyApp
 * set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer header's agent icon closes the chat screen and opens the agent app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class NavigationHeaderViewTest {

    @Test
    public void agentIconClosesTheChatAndOpensTheAgent() throws Exception {
        SignedInSession session = SignedInSession.signIn();
        Intent open = new Intent(session.app, ChatActivity.class).setAction("OPEN_NORMAL_VIEW_INTENT");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        while (shadowOf(session.app).getNextStartedActivity() != null) {
            // the sign-in's screens
        }
        // A queued activity after this point can only come from the tap.
        chat.findViewById(ViewIds.navigation_launcher).performClick();
        assertTrue(chat.isFinishing());
        Intent agent = shadowOf(session.app).getNextStartedActivity();
        assertEquals(SdkActivationManager.getMaaS360PackageName2(), agent.getComponent().getPackageName());
        // The extra defaults to false here, so only an intent that sets it passes.
        assertTrue(agent.getBooleanExtra("isBackFromFirstPartyApp", false));
    }
}
