/*
 * Follows push notifications end to end under a Robolectric managed device, against a local upload
 * server. The test points the agent's upload URL at the server and waits for chat to be ready,
 * then runs the fetch-token action and rewrites the account as alice. The upload action must send
 * the token, chat id, bundle id and type, and a repeat of the same settings must not be uploaded
 * again. A push for alice must pass through ChatGCMListenerService to NetworkHelperService as
 * EVENT_GCM_RECEIVED with its fields intact. After unsubscribing, the server must hold no device
 * for that csn and a push must reach nobody.
 */
package com.zalrenex.maas360.android.securechat.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;

import java.util.HashMap;
import java.util.Map;

import host.UploadServer;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.After;
import org.junit.Test;
import unnamed.SdkActivationTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AccountDetails;
import unnamed.ProfileKeyStore;

/**
 * Push registration and delivery: the token fetched at start-up and the settings upload reach the
 * upload server, a push for the user ends in the app's network service, and turning
 * notifications off unsubscribes the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ChatGCMNotificationsServiceTest {

    /**
     * Stops the server after each test even when an assertion fails, so a later test can start its
     * own.
     */
    @After
    public void stopServer() {
        UploadServer.stopRunning();
    }


    /**
     * Calls onHandleIntent directly, so each action finishes on the test thread before the next
     * line runs.
     */
    private static void run(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGCMNotificationsService.class).setAction(action);
        Robolectric.buildIntentService(ChatGCMNotificationsService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void uploadPushAndUnsubscribe() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        ManagementAgent agent = ManagementAgent.current();
        // Port 0 lets the server pick a free port. It is built with the agent's securityKey
        // setting, and its url is written into upload.url so that the app uploads to this server.
        UploadServer server = UploadServer.start(0, agent.settings().getProperty("securityKey"));
        agent.settings().setProperty("upload.url", server.url());
        assertTrue("chat ready", SdkActivationTest.await(app::isChatReady));

        // start-up asked for a registration token; the user signs in as alice
        run("ACTION_CHECK_AND_FETCH_GCM_REGISTRATION_TOKEN");
        // The fetch action stores the token in ProfileKeyStore, and the upload must send exactly
        // this value.
        String token = ProfileKeyStore.findValue("gcmRegistrationToken");
        assertNotNull(token);
        AccountDetails account = AccountDetails.loadAccount();
        AccountDetails.saveAccount(AccountDetails.toContentValues(new AccountDetails(account.getUsername(),
                account.getDomain(), "alice-password", null, -1, -1, "Online", account.getSettings(),
                "Alice", "sip:alice@example.com")));

        run("ACTION_UPLOAD_NOTIFICATION_SETTINGS_PAYLOAD");
        String csn = agent.settings().getProperty("csn");
        // The server files each uploaded device under the agent's csn setting.
        ChatDeviceSettingsProto$ChatDeviceSettings settings = server.device(csn);
        assertNotNull(settings);
        assertEquals(token, settings.getDeviceToken());
        assertEquals("sip:alice@example.com", settings.getChatUserId());
        assertEquals(app.getPackageName(), settings.getAppBundleId());
        assertEquals("GCM", settings.getNotificationType());
        // the same settings again are not uploaded a second time
        run("ACTION_UPLOAD_NOTIFICATION_SETTINGS_PAYLOAD");
        // The upload count stays at 1 after the second run because the payload did not change.
        assertEquals(1, ProfileKeyStore.getLong("KEY_NO_OF_NOTIFICATION_PAYLOADS"));

        Map<String, String> push = new HashMap<>();
        push.put("si", "sip:bob@example.com");
        push.put("sn", "Bob");
        push.put("ii", "conv-1");
        // pushTo returns how many registered devices the push went to: 1, the device uploaded
        // above.
        assertEquals(1, server.pushTo("sip:alice@example.com", push));
        Intent delivered = null;
        // Drains every started service and keeps the last intent aimed at ChatGCMListenerService,
        // since start-up may have started other services as well.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (ChatGCMListenerService.class.getName().equals(i.getComponent().getClassName())) {
                delivered = i;
            }
        }
        assertNotNull(delivered);
        // Starting the listener with the delivered intent must hand the push on as the next
        // started service.
        Robolectric.buildService(ChatGCMListenerService.class, delivered).create().startCommand(0, 1);
        Intent handled = shadowOf(app).getNextStartedService();
        assertEquals(NetworkHelperService.class.getName(), handled.getComponent().getClassName());
        assertEquals("EVENT_GCM_RECEIVED", handled.getAction());
        Bundle data = handled.getBundleExtra("BUNDLE_DATA");
        // The push fields arrive unchanged inside BUNDLE_DATA.
        assertEquals("conv-1", data.getString("ii"));
        assertEquals("Bob", data.getString("sn"));

        run("ACTION_UNSUBSCRIBE_FOR_NOTIFICATIONS");
        // After unsubscribing, the server holds no device for this csn, so the same push reaches 0
        // devices.
        assertNull(server.device(csn));
        assertEquals(0, server.pushTo("sip:alice@example.com", push));
        // The uploaded flag is reset to the string 0, so a later upload is not skipped as a
        // repeat.
        assertEquals("0", ProfileKeyStore.findValue("notificationPayloadUploaded"));
    }
}
