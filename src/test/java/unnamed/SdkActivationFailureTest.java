package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The start on a device without the agent, then with an agent too old for the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkActivationFailureTest {

    @Test
    public void missingAgentFailsActivationAndTooOldAgentWipes() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String failed = app.getString(StringIds.activation_failed);

        // No agent: activation fails as MAAS_NOT_INSTALLED, at the start without a screen to toast on,
        // then from the launcher screen with a toast; chat data is kept.
        assertTrue(SdkActivationTest.await(() -> !MaaS360SecureChatApplication.isChatActive()
                && SdkActivationListener.getInstance().getActivationState() != null));
        ChatStartupActivity startup = Robolectric.buildActivity(ChatStartupActivity.class, launch).setup().get();
        assertTrue(SdkActivationTest.await(() -> startup.isFinishing()));
        assertEquals(MaasAuthStatus.MAAS_NOT_INSTALLED, SdkActivationListener.getInstance().getActivationState());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(app.isChatReady());
        assertFalse(app.isRunning());

        // An agent older than the SDK needs: UNSUPPORTED_MAAS_VERSION, and the app wipes its data.
        Properties old = new Properties();
        old.setProperty("versionCode", "600460999");
        ManagementAgent agent = ManagementAgent.install(app, old);
        ShadowToast.reset();
        ChatStartupActivity again = Robolectric.buildActivity(ChatStartupActivity.class, launch).setup().get();
        assertTrue(SdkActivationTest.await(() -> agent.chatConfigurationStatus() == 1));
        assertEquals(MaasAuthStatus.UNSUPPORTED_MAAS_VERSION, SdkActivationListener.getInstance().getActivationState());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        assertFalse(SdkApi.isSdkActivated());
    }
}
