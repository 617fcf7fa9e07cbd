/*
 * Starts the app first with no management agent, then installs one whose versionCode is too low,
 * and checks how SDK activation fails each time. Progress is seen through SDK_INVALIDATION_ACTION
 * broadcasts, the state held by the SdkActivationListener singleton, and the chat configuration
 * status the agent records. Both phases share one application instance. The second phase therefore
 * starts from the not-ready, not-running state the first one leaves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import java.util.Properties;

import host.agent.ManagementAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start on a device without the agent, then with an agent too old for the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkActivationFailureTest {

    /**
     * Counts every SDK_INVALIDATION_ACTION broadcast the application has sent so far; the shadow
     * keeps the whole history, so the count only grows during the test.
     */
    private static long invalidations(MaaS360SecureChatApplication app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "SDK_INVALIDATION_ACTION".equals(intent.getAction())).count();
    }

    @Test
    public void missingAgentFailsActivationAndTooOldAgentWipes() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        // No agent: activation fails as MAAS_NOT_INSTALLED at the start and again from the launcher
        // screen, which the invalidation closes; chat data is kept.
        assertTrue(SdkActivationTest.await(() -> invalidations(app) == 1));
        // The first invalidation comes from the application start alone, before any activity
        // exists; building the launcher screen here makes the second one.
        ChatStartupActivity startup = Robolectric.buildActivity(ChatStartupActivity.class, launch).setup().get();
        assertTrue(SdkActivationTest.await(() -> invalidations(app) == 2));
        assertTrue(startup.isFinishing());
        assertEquals(MaasAuthStatus.MAAS_NOT_INSTALLED, SdkActivationListener.getInstance().getActivationState());
        assertFalse(app.isChatReady());
        assertFalse(app.isRunning());

        // An agent older than the SDK needs: UNSUPPORTED_MAAS_VERSION; the app wipes its data and
        // tells the agent so.
        Properties old = new Properties();
        // Only this versionCode is set; the test relies on it being lower than the SDK accepts.
        old.setProperty("versionCode", "600460999");
        // The agent is installed into the same running application, so no restart separates the
        // two phases.
        ManagementAgent agent = ManagementAgent.install(app, old);
        ChatStartupActivity again = Robolectric.buildActivity(ChatStartupActivity.class, launch).setup().get();
        // Waits until the app's report reaches the agent, seen as the agent's chat configuration
        // status turning to 1.
        assertTrue(SdkActivationTest.await(() -> agent.chatConfigurationStatus() == 1));
        assertEquals(MaasAuthStatus.UNSUPPORTED_MAAS_VERSION, SdkActivationListener.getInstance().getActivationState());
        assertTrue(again.isFinishing());
        assertFalse(SdkApi.isSdkActivated());
    }
}
