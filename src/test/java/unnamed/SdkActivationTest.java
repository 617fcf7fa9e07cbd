/*
 * Launches the app on a device whose application class provides the management agent, and waits
 * until the startup flow starts the login activity. It then checks the login is prefilled with the
 * agent's user and domain. The stored shared secret must equal the one the agent holds, and the
 * chat policy and SDK context must carry the agent's values. Its static await is the polling
 * helper the other tests in this package reuse.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatLoginActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import java.util.function.BooleanSupplier;

import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start on a device with the agent: the app binds the agent, authenticates, exchanges the
 * shared secret, pulls its state, initializes chat and the launcher screen opens the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class SdkActivationTest {

    /**
     * Polls for up to 20 seconds, draining the main looper each turn so posted callbacks run and
     * sleeping 20 ms so background threads can progress. A last idle and re-check still counts a
     * condition that turned true at the deadline. On timeout it returns false rather than
     * throwing, so callers assert on the result.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    @Test
    public void launcherReachesChatReadyAndOpensLogin() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        ManagementAgent agent = ManagementAgent.current();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ChatStartupActivity startup = Robolectric.buildActivity(ChatStartupActivity.class, launch).setup().get();

        // A started activity is the sign that chat initialization finished; peeking leaves it
        // queued so getNextStartedActivity below still receives it.
        assertTrue("chat ready", await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(app.isChatReady());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("alice", login.getStringExtra("USERNAME_TO_PREPOPULATE"));
        assertEquals("example.com", login.getStringExtra("DOMAIN_TO_PREPOPULATE"));

        // The secret the app derived is the one the agent holds, and the chat policy is the agent's.
        String secret = SharedSecretStore.getSecret(app, agent.settings().getProperty("package"));
        assertNotNull(secret);
        // 32 bytes in the platform default charset.
        assertEquals(32, secret.getBytes().length);
        assertEquals(agent.secretOf(app.getPackageName()), secret);
        assertEquals("http://127.0.0.1", MaaS360AppPolicy.getChatPolicy().getChatServerUrl());
        assertTrue(MaaS360AppPolicy.getChatPolicy().ismSecureChatEnabled());
        assertEquals("alice", SdkApi.getContext().getUsername());
    }
}
