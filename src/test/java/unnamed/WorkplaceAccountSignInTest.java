/*
 * Checks, under Robolectric with ManagedDevice as the application, that the
 * AuthWithWorkPlaceAccount policy flag and a workplace password make the launcher open
 * ChatActivity directly. It also checks that the session setup signs in against the ChatServer
 * started in the test. The properties are set in the @BeforeClass method, which runs before
 * Robolectric creates the application for the test method, so anything read while the application
 * is created already sees them. Robolectric only records the activities and services the app
 * starts, so the test takes them from the shadow application and runs the setup service itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import host.ChatServer;
import host.agent.ManagedDevice;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With the policy's AuthWithWorkPlaceAccount the app signs in with the workplace account the agent
 * hands it in its start-up data: the launcher opens the chat screen, no login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class WorkplaceAccountSignInTest {

    @BeforeClass
    public static void agentWithWorkplaceAccount() {
        // System properties stay set for the rest of the JVM, and nothing in this class clears
        // them.
        System.setProperty("agent.policy.MaaS360SecureChatSettings.AuthWithWorkPlaceAccount", "true");
        System.setProperty("agent.user.workplacePassword", "alice-pw");
    }

    @Test
    public void launcherSignsInWithTheWorkplaceAccountAndOpensChat() throws Exception {
        ChatServer server = ChatServer.start();
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        // The launcher is built only after the application reports that chat is ready.
        assertTrue("chat ready", SdkActivationTest.await(app::isChatReady));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(ChatStartupActivity.class, launch).setup();

        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent setup;
        // Started services come out in the order they were started. Others are skipped, and
        // running out before the setup action fails the test with this message.
        do {
            setup = shadowOf(app).getNextStartedService();
            assertNotNull("no EVENT_SETUP_APP_SESSION started", setup);
        } while (!"EVENT_SETUP_APP_SESSION".equals(setup.getAction()));
        // The setup intent is handled here, on the test thread, because nothing else would run the
        // recorded service.
        Robolectric.buildIntentService(NetworkHelperService.class, setup).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        AccountDetails account = AccountDetails.loadAccount();
        assertTrue(account.getAuthToken().startsWith("Bearer "));
        ChatServer.App created = server.apps.get(Integer.valueOf(LyncAppDetails.getLatest().getAppId()));
        assertEquals("sip:alice@example.com", created.user.uri);
    }
}
