/*
 * Checks the presence provider that other apps query by chat id and the errors it raises while
 * chat is not usable. Before chat starts, a query fails with CHAT_APP_NOT_READY. The startup
 * activity is then launched, an application is registered and three contacts are stored. A query
 * for two of them returns exactly their presence, and a disallowed column is refused. Removing the
 * registration gives CHAT_APP_NOT_CONFIGURED, and marking the app as running gives
 * CHAT_INVALIDATION_IN_PROGRESS.
 */
package com.zalrenex.maas360.android.securechat.contentproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import java.util.HashMap;
import java.util.Map;

import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.Contact2;
import unnamed.LyncApplicationTable;
import unnamed.SdkActivationTest;

/** Another app reads the presence of chat contacts by their chat ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class SecureChatContentProviderTest {

    private static final Uri PRESENCE = Uri.parse("content://com.zalrenex.maas360.providers.securechat/presence");

    /**
     * The instance is taken when the test object is built, before anything starts chat, so the
     * first query meets a not-ready app.
     */
    private final MaaS360SecureChatApplication app = MaaS360SecureChatApplication.getInstance();

    @Test
    public void answersEachContactsPresenceByChatIdOnceChatIsReady() throws Exception {
        // A refusal arrives as an IllegalStateException whose message names the reason, which
        // queryError returns.
        assertEquals("CHAT_APP_NOT_READY", queryError());
        // Launching the app's own launch intent starts the real entry activity, and that is what
        // brings chat up in this test.
        Robolectric.buildActivity(ChatStartupActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertTrue("chat ready", SdkActivationTest.await(app::isChatReady));
        // Chat is configured: an application registered on the chat server is stored.
        ContentValues appValues = new ContentValues();
        appValues.put("appId", "app1");
        appValues.put("appBaseUrl", "http://127.0.0.1:9");
        // A registered application makes chat count as configured; deleting it at the end brings
        // back CHAT_APP_NOT_CONFIGURED.
        app.getContentResolver().insert(LyncApplicationTable.contentUri, appValues);
        Contact2.saveContact(Contact2.toContentValues(new Contact2("sip:ann@example.com", "ann@example.com", "Busy", "Ann")));
        Contact2.saveContact(Contact2.toContentValues(new Contact2("sip:bob@example.com", "bob@example.com", "Away", "Bob")));
        // Cy is stored but not asked for, so the answer must hold only the requested contacts.
        Contact2.saveContact(Contact2.toContentValues(new Contact2("sip:cy@example.com", "cy@example.com", "Online", "Cy")));

        Cursor cursor = app.getContentResolver().query(PRESENCE, null, null,
                new String[] {"Ann@example.com", "bob@example.com"}, null);
        Map<String, String> presence = new HashMap<>();
        while (cursor.moveToNext()) {
            // Rows are keyed by the stored sip: chat user id, not by the address that was asked
            // for.
            presence.put(cursor.getString(cursor.getColumnIndex("chatUserId")),
                    cursor.getString(cursor.getColumnIndex("presence")));
        }
        cursor.close();
        // Exactly two rows: Cy is left out, and the mixed-case Ann is still found.
        assertEquals(2, presence.size());
        assertEquals("Busy", presence.get("sip:ann@example.com"));
        assertEquals("Away", presence.get("sip:bob@example.com"));

        try {
            // Only chatUserId and presence may be projected; any other column makes the query
            // throw IllegalArgumentException.
            app.getContentResolver().query(PRESENCE, new String[] {"name"}, null, new String[] {"ann@example.com"}, null);
            fail("a column other than chatUserId or presence is refused");
        } catch (IllegalArgumentException expected) {
        }

        // Without a registered application chat is not configured (this also leaves the shared
        // chat database unconfigured for later tests).
        app.getContentResolver().delete(LyncApplicationTable.contentUri, "appId = ?", new String[] {"app1"});
        assertEquals("CHAT_APP_NOT_CONFIGURED", queryError());
        app.setRunning(true);
        // The app is still unconfigured here, yet the message is about invalidation, so the
        // in-progress check comes before the configuration check.
        assertEquals("CHAT_INVALIDATION_IN_PROGRESS", queryError());
    }

    /**
     * Returns the provider's IllegalStateException message, or null when the query succeeds. Any
     * other exception propagates to the test.
     */
    private String queryError() {
        try {
            app.getContentResolver().query(PRESENCE, null, null, new String[] {"ann@example.com"}, null);
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
        return null;
    }
}
