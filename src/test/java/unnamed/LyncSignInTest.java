/*
 * Runs the sign-in flow on the test thread. The startup activity launches the login screen, and
 * each tap queues an intent for the network service. runService finds that intent among the
 * started services, runs it synchronously, and then idles the main looper so UI callbacks land.
 * The chat server runs in-process and keeps the applications it creates in its apps map, which the
 * final assertions compare with what the app stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatLoginActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import host.ChatServer;
import host.agent.ManagedDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Signing in from the login screen: NetworkHelperService runs LyncChatManager against the chat
 * server stand-in (autodiscover, the 401 naming the token URL, the password grant, then the
 * application). A wrong password first leaves the login screen with the error the code shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class LyncSignInTest {

    private ChatServer server;
    private MaaS360SecureChatApplication app;
    private Intent loginIntent;

    /**
     * Leaves loginIntent holding the first activity the startup screen starts, which must be the
     * login screen.
     */
    @Before
    public void openLoginScreen() throws Exception {
        server = ChatServer.start();
        app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(ChatStartupActivity.class, launch).setup();
        // Polled until the startup screen has started some activity.
        assertTrue("chat ready", SdkActivationTest.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        loginIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
    }

    /** Types the password, taps sign in and runs the service call that the tap starts. */
    private void signIn(ChatLoginActivity login, String password) {
        ((EditText) login.findViewById(ViewIds.auth_password)).setText(password);
        login.findViewById(ViewIds.sign_in_button).performClick();
        runService("EVENT_DO_AUTH");
    }

    /**
     * Drains started services, skipping any with another action, until one has the wanted action;
     * it fails if the queue runs out first. handleIntent runs on this thread, so the service's
     * work is done when it returns.
     */
    private void runService(String action) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("no " + action + " started", started);
        } while (!action.equals(started.getAction()));
        Robolectric.buildIntentService(NetworkHelperService.class, started).create().handleIntent();
        // Delivers what the service posted to the main thread before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPasswordShowsTheErrorThenTheRightOneSignsIn() {
        ChatLoginActivity login = Robolectric.buildActivity(ChatLoginActivity.class, loginIntent).setup().get();

        signIn(login, "not-her-password");
        // A failed sign-in keeps the login screen open and stores no token.
        assertFalse(login.isFinishing());
        assertTrue(TextUtils.isEmpty(AccountDetails.loadAccount().getAuthToken()));
        MessageDialogFragment shown = (MessageDialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag("MESSAGE_PROMPT_DIALOG");
        // The error dialog carries its text in the MESSAGE_TO_SHOW argument.
        assertEquals(app.getString(R.string.auth_failed_invalid_creds),
                shown.getArguments().getString("MESSAGE_TO_SHOW"));

        signIn(login, "alice-pw");
        // The stored token includes the Bearer scheme prefix.
        assertTrue(AccountDetails.loadAccount().getAuthToken().startsWith("Bearer "));
        assertTrue(login.isFinishing());
        Intent next;
        // Skips other started activities until the startup screen, which must be asked to open the
        // conversation list.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (!ChatStartupActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals("START_CONVERSATION_LIST_VIEW_INTENT", next.getAction());

        // Creating the server application is a separate service action that the sign-in queues.
        runService("EVENT_SETUP_APP_SESSION");
        LyncAppDetails details = LyncAppDetails.getLatest();
        // Looks up the server's record by the id the app stored; that record must belong to alice
        // and have the same href the app saved.
        ChatServer.App created = server.apps.get(Integer.valueOf(details.getAppId()));
        assertEquals("sip:alice@example.com", created.user.uri);
        assertEquals(created.href(), details.getAppHref());
        assertEquals("http://127.0.0.1", details.getAppBaseUrl());
        assertEquals("sip:alice@example.com", AccountDetails.loadAccount().getChatUserId());
    }
}
