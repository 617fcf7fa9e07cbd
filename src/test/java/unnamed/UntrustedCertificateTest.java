/*
 * Signs in against a chat server that serves TLS with a certificate the app does not trust, with
 * the server URL and cert handling set as agent policy properties before the class runs. The first
 * attempt is rejected at the certificate dialog and must leave no auth token and no stored
 * certificate. The second is accepted, which reruns the auth request and stores the server's
 * certificate. A policy change to 2 must then clear the store and give REJECT_ALL, after which a
 * fresh login shows the reject-all message; the steps share one app, server and login intent, so
 * their order matters.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatLoginActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import host.ChatServer;
import host.agent.AgentActions;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Signing in to a chat server whose certificate nothing trusts, with the policy's cert handling
 * set to prompt: rejecting the certificate leaves the user signed out, accepting it stores it and
 * signs in. Once the policy rejects all, the stored certificate goes and sign-in shows the
 * reject-all error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class UntrustedCertificateTest {

    /**
     * Name of the agent policy group, used both in the system property keys and in the later
     * policy change.
     */
    private static final String SETTINGS = "MaaS360SecureChatSettings";
    private MaaS360SecureChatApplication app;

    @BeforeClass
    public static void chatServerOverHttpsAndPrompt() {
        // Set in BeforeClass so the values exist before the application for the test method is
        // created and reads the agent policy.
        System.setProperty("agent.policy." + SETTINGS + ".SecureChatServerUrl", "https://127.0.0.1");
        System.setProperty("agent.policy." + SETTINGS + ".untrustedCertHandling", "3");
    }

    /**
     * Types the password, clicks sign in and handles the resulting auth request; the user name
     * comes from the login intent.
     */
    private void signIn(ChatLoginActivity login) {
        ((EditText) login.findViewById(ViewIds.auth_password)).setText("alice-pw");
        login.findViewById(ViewIds.sign_in_button).performClick();
        runService();
    }

    /**
     * Discards started services until one has the EVENT_DO_AUTH action, failing if the queue runs
     * out first. That request is handled synchronously on NetworkHelperService, then the idle
     * delivers its results to the UI.
     */
    private void runService() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("no EVENT_DO_AUTH started", started);
        } while (!"EVENT_DO_AUTH".equals(started.getAction()));
        Robolectric.buildIntentService(NetworkHelperService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog certificateDialog(ChatLoginActivity login) {
        // The assertion needs both the SSL_ERROR_DIALOG fragment and a showing dialog, so one that
        // was dismissed fails it.
        SslCertAuthTask shown = (SslCertAuthTask) login.getSupportFragmentManager().findFragmentByTag("SSL_ERROR_DIALOG");
        assertTrue("certificate dialog", shown != null && shown.getDialog().isShowing());
        return (AlertDialog) shown.getDialog();
    }

    @Test
    public void rejectedCertificateStaysSignedOutAcceptedOneSignsInUntilPolicyRejectsAll() throws Exception {
        // serveTls makes the server present its own certificate, later compared in encoded form
        // with the stored one.
        ChatServer server = ChatServer.start().serveTls();
        app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(ChatStartupActivity.class, launch).setup();
        assertTrue("chat ready", SdkActivationTest.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent loginIntent = shadowOf(app).getNextStartedActivity();
        ChatLoginActivity login = Robolectric.buildActivity(ChatLoginActivity.class, loginIntent).setup().get();

        signIn(login);
        // The negative button rejects the certificate; the idle runs the work it posts before the
        // checks.
        certificateDialog(login).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TextUtils.isEmpty(AccountDetails.loadAccount().getAuthToken()));
        assertFalse(login.isFinishing());
        // With nothing accepted, getAcceptedCertificates returns null rather than an empty list.
        assertNull(CertificateDetails.getAcceptedCertificates());

        signIn(login);
        // Accepting queues a new auth request, which runService handles; without it no token would
        // be issued.
        certificateDialog(login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService();
        assertTrue(AccountDetails.loadAccount().getAuthToken().startsWith("Bearer "));
        assertTrue(login.isFinishing());
        // The second element of the first accepted entry must equal the server certificate's
        // encoded bytes.
        assertArrayEquals(server.certificate.getEncoded(), CertificateDetails.getAcceptedCertificates().get(0).second);

        // The change reaches the app asynchronously; the await checks both the cleared store and
        // the new config, since each can be seen without the other mid-update.
        new AgentActions(ManagementAgent.current()).changePolicy(SETTINGS, "untrustedCertHandling", 2);
        assertTrue("reject all", SdkActivationTest.await(() -> CertificateDetails.getAcceptedCertificates() == null
                && MaaS360AppPolicy.getChatPolicy().getUntrustedCertificateHandlingConfig()
                        == ChatUntrustedCertHandlingConfig.REJECT_ALL));
        // A new login activity is built from the saved intent because the first one finished after
        // the successful sign-in.
        ChatLoginActivity again = Robolectric.buildActivity(ChatLoginActivity.class, loginIntent).setup().get();
        signIn(again);
        // Under REJECT_ALL no certificate dialog appears; the error comes as a message dialog
        // whose text is passed in its arguments.
        MessageDialogFragment shown = (MessageDialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag("MESSAGE_PROMPT_DIALOG");
        assertEquals(app.getString(R.string.chat_login_with_policy_reject_all_error_message),
                shown.getArguments().getString("MESSAGE_TO_SHOW"));
    }
}
