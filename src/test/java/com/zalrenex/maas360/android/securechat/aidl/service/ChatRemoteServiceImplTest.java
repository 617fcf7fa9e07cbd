/*
 * Checks the chat command service from two sides under a Robolectric managed device. First, an
 * unrelated app binds to ChatRemoteServiceImpl and gets a binder that does not expose the command
 * interface. Then the agent sends a selective-wipe status change through its command channel. The
 * test waits for the wipe to be reported as configuration status 1 and checks that chat is no
 * longer ready and the database directory has been emptied.
 */
package com.zalrenex.maas360.android.securechat.aidl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.io.File;
import java.util.Map;

import host.agent.AgentActions;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.Test;
import unnamed.SdkActivationTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import unnamed.LockReason;

/**
 * Commands of the agent: only the agent (or the app itself) gets the command binder, and the
 * agent's selective wipe clears the chat data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ChatRemoteServiceImplTest {


    @Test
    public void untrustedCallerIsRefusedAndTheAgentsWipeClearsChatData() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        ManagementAgent agent = ManagementAgent.current();
        AgentActions actions = new AgentActions(agent);
        assertTrue("chat ready", SdkActivationTest.await(app::isChatReady));

        Bundle bindArgs = new Bundle();
        bindArgs.putInt("requires_activation", 0);
        Intent bind = new Intent(app, ChatRemoteServiceImpl.class).putExtra("chat_command_bundle", bindArgs);
        // The package manager maps uid 10321 to a package that is neither the agent nor this app,
        // and the binder reports that uid as the caller of onBind.
        shadowOf(app.getPackageManager()).setNameForUid(10321, "com.example.other");
        ShadowBinder.setCallingUid(10321);
        IBinder refused = Robolectric.buildService(ChatRemoteServiceImpl.class, bind).create().get().onBind(bind);
        // Resetting here keeps the agent's later command from being seen as coming from the
        // unrelated uid.
        ShadowBinder.reset();
        // onBind still returns a binder, but not one implementing the command interface, so the
        // refusal shows as a null local interface.
        assertNull(refused.queryLocalInterface("com.zalrenex.maas360.android.securechat.aidl.IChatRemoteService"));

        File databases = app.getDatabasePath("chat").getParentFile();
        // The directory must hold files before the wipe; otherwise the empty check at the end
        // would pass without any wipe happening.
        assertTrue(databases.list().length > 0);
        Bundle wipe = new Bundle();
        // The wipe status is serialized into the bundle under the key that the command handler
        // reads, with deactivation as the lock reason.
        wipe.putByteArray("selective_wipe_status_byte_array",
                new MaaS360SelectiveWipeStatus(true, true, LockReason.DEACTIVATED_MAAS).writeToString());
        Map<String, String> reply = actions.command("selective_wipe_status_change", wipe);
        // The command's reply comes back synchronously as a map; success means the command was
        // accepted, while the wipe itself is awaited below.
        assertEquals("success", reply.get("result_code"));
        assertTrue("wipe reported to the agent", SdkActivationTest.await(() -> agent.chatConfigurationStatus() == 1));
        assertFalse(app.isChatReady());
        String[] left = databases.list();
        // The database directory may be removed outright, so that list returns null, or left
        // empty; either counts as wiped.
        assertTrue(left == null || left.length == 0);
    }
}
