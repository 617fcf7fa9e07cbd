/*
 * Signs the app in from scratch. It starts the chat server, launches the launcher activity, waits
 * for the login activity start, and builds that activity from the very intent that was started. It
 * then types the password and clicks sign in. The service requests this queues are handled one by
 * one, synchronously, until none remain. Sign-in counts as done once LyncAppDetails has a latest
 * value; the returned object keeps the application, server and both activity controllers.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.gcm.ChatGCMNotificationsService;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.services.UIHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatLoginActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import host.ChatServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: the app started on the managed device (run with ManagedDevice as application) and
 * signed in as alice from its login screen against the chat server stand-in. The IntentService
 * calls the app starts are run as the system would run them.
 */
public final class SignedInSession {

    public final MaaS360SecureChatApplication app;
    public final ChatServer server;
    /** The launcher and login screens of the sign-in, left as they are (both have finished on a device). */
    public ActivityController<ChatStartupActivity> startup;
    public ActivityController<ChatLoginActivity> login;

    private SignedInSession(MaaS360SecureChatApplication app, ChatServer server) {
        this.app = app;
        this.server = server;
    }

    public static SignedInSession signIn() throws Exception {
        SignedInSession s = new SignedInSession(
                (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication(), ChatServer.start());
        Intent launch = s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName());
        s.startup = Robolectric.buildActivity(ChatStartupActivity.class, launch).setup();
        // Peeking leaves the login intent queued; it is taken below so its extras, including the
        // prefilled user name, reach the login activity.
        assertTrue("chat ready", await(() -> shadowOf(s.app).peekNextStartedActivity() != null));
        s.login = Robolectric.buildActivity(ChatLoginActivity.class, shadowOf(s.app).getNextStartedActivity()).setup();
        ChatLoginActivity login = s.login.get();
        ((EditText) login.findViewById(ViewIds.auth_password)).setText("alice-pw");
        // Only the password is typed; the user name comes from the login intent.
        login.findViewById(ViewIds.sign_in_button).performClick();
        // The click only queues service starts; nothing reaches the server until runServices
        // handles them.
        s.runServices();
        assertTrue("signed in", LyncAppDetails.getLatest() != null);
        return s;
    }

    /**
     * Runs the NetworkHelperService, UIHelperService and ChatGCMNotificationsService calls started
     * so far, and those they start.
     */
    public void runServices() {
        // The next started service is read on each turn, so services started while one is handled
        // are handled later in the same call; starts for any other service are taken off the queue
        // and never run.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            if (name.equals(NetworkHelperService.class.getName())) {
                Robolectric.buildIntentService(NetworkHelperService.class, started).create().handleIntent();
            } else if (name.equals(UIHelperService.class.getName())) {
                Robolectric.buildIntentService(UIHelperService.class, started).create().handleIntent();
            } else if (name.equals(ChatGCMNotificationsService.class.getName())) {
                Robolectric.buildIntentService(ChatGCMNotificationsService.class, started).create().handleIntent();
            }
            // Idling after each request runs the main-thread work it posted before the next
            // request is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Same 20-second main-looper polling as SdkActivationTest.await.
     */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return SdkActivationTest.await(condition);
    }
}
