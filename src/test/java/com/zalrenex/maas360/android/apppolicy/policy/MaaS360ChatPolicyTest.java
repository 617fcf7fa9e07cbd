package com.zalrenex.maas360.android.apppolicy.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.secure.EncryptionInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.CipherMode;
import unnamed.EncryptingOutputStream;

/**
 * The agent's provider hands out a new encrypted persona policy and its encryption info; on the
 * next policy initialization the chat policy holds the server, chat type, certificate handling
 * and history periods of that policy, and chat stays enabled by the entitlements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class MaaS360ChatPolicyTest {

    static final String AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";

    static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
            + "<key>PolicyData</key><array>"
            + "<dict><key>PayloadIdentifier</key><string>com.maas360.entitlement</string>"
            + "<key>Entitlements</key><array>"
            + "<dict><key>ns</key><string>maas360securechat</string><key>enabled</key><true/></dict>"
            + "<dict><key>ns</key><string>pim</string><key>enabled</key><true/></dict></array></dict>"
            + "<dict><key>PayloadIdentifier</key><string>MaaS360SecureChatSettings</string>"
            + "<key>SecureChatServerUrl</key><string>https://127.0.0.1:8443/autodiscover</string>"
            + "<key>SecureChatType</key><string>LYNC_2010</string>"
            + "<key>untrustedCertHandling</key><integer>3</integer>"
            + "<key>serverConvHistory</key><string>14</string>"
            + "<key>conversationHistory</key><integer>30</integer>"
            + "<key>AuthWithWorkPlaceAccount</key><true/></dict>"
            + "</array></dict></plist>";

    /** The agent's provider, serving the persona policy that the test wrote. */
    public static class PolicyProvider extends ContentProvider {
        static File personaPolicy;
        static byte[] encryptionInfo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"});
            if ("PERSONA_POLICY_ENCRYPTION_INFO_SEGMENT".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {"PERSONA_POLICY_ENCRYPTION_INFO", encryptionInfo});
            } else if ("USER_PROFILE_DAO_SEGMENT".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {"persona_policy_CRC", "crc-of-the-new-policy"});
                cursor.addRow(new Object[] {"authEntitlements",
                        "[{\"ns\":\"maas360securechat\",\"isEnabled\":true},{\"ns\":\"pim\",\"isEnabled\":true}]"});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!"persona_policy".equals(uri.getLastPathSegment())) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(personaPolicy, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void newPersonaPolicyFromTheAgentBecomesTheChatPolicy() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        while (!app.isChatReady() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("chat ready", app.isChatReady());

        // The agent writes the envelope (name, version, Base64 plist) encrypted, and hands out
        // the key, IV and padding as its encryption info.
        String envelope = "<PersonaPolicy><PolicyName>Chat</PolicyName><PolicyVersion>4</PolicyVersion><Data>"
                + Base64.encodeToString(PLIST.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)
                + "</Data></PersonaPolicy>";
        EncryptionInfo info = new EncryptionInfo(Base64.encodeToString(new byte[32], Base64.NO_WRAP), 0,
                CipherMode.AES_256_CBC_PCKS7_128KB, Base64.encodeToString(new byte[16], Base64.NO_WRAP));
        PolicyProvider.personaPolicy = File.createTempFile("persona", ".enc");
        EncryptingOutputStream out = new EncryptingOutputStream(new FileOutputStream(PolicyProvider.personaPolicy), info);
        out.write(envelope.getBytes(StandardCharsets.UTF_8));
        out.close();
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(blob);
        data.writeUTF(info.getKeyName());
        data.writeInt(info.getVersion());
        data.writeUTF(info.getAlgorithm().name());
        data.writeUTF(info.getIv());
        PolicyProvider.encryptionInfo = blob.toByteArray();
        Robolectric.setupContentProvider(PolicyProvider.class, AUTHORITY);

        MaaS360AppPolicy.initializeChatPolicy();

        MaaS360ChatPolicy policy = MaaS360AppPolicy.getChatPolicy();
        assertEquals("https://127.0.0.1:8443/autodiscover", policy.getChatServerUrl());
        assertEquals("LYNC_2010", policy.getChatServerType());
        assertEquals(ChatUntrustedCertHandlingConfig.PROMPT_USER, policy.getUntrustedCertificateHandlingConfig());
        // A number given as text is converted for the int field.
        assertEquals(14, policy.getChatServerConversationHistoryPeriod());
        assertEquals(30, policy.getChatConversationHistoryPeriod());
        assertTrue(policy.shouldAuthenticateUsingWorkplaceAccount());
        assertTrue(policy.ismSecureChatEnabled());
    }
}
