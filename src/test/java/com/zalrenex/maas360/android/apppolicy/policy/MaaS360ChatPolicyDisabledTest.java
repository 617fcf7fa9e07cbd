/*
 * Runs the chat application under a Robolectric managed device and checks how it reacts when the
 * agent turns chat off. The test waits until chat is ready, then has the management agent disable
 * the maas360securechat entitlement. It waits until the app reports its wipe to the agent as
 * configuration status 1, and only then checks that the chat policy reads disabled and chat is no
 * longer ready.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import host.agent.AgentActions;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.SdkActivationTest;

/**
 * The agent's policy turns chat off (the maas360securechat entitlement disabled): the chat policy
 * reads chat as disabled and the app invalidates itself, wiping its data and telling the agent.
 * A class of its own: the wipe ends the app's state for the rest of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class MaaS360ChatPolicyDisabledTest {

    @Test
    public void chatTurnedOffByTheAgentInvalidatesTheApp() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        // Chat must be ready first; otherwise a false isChatReady at the end would prove nothing
        // about the entitlement change.
        assertTrue("chat ready", SdkActivationTest.await(app::isChatReady));
        ManagementAgent agent = ManagementAgent.current();

        new AgentActions(agent).disableEntitlement("maas360securechat");

        // The test waits instead of asserting at once because the entitlement change takes effect
        // after disableEntitlement returns. The two checks below read state without waiting, so
        // they rely on this status having arrived first.
        assertTrue("wipe reported to the agent", SdkActivationTest.await(() -> agent.chatConfigurationStatus() == 1));
        assertFalse(MaaS360AppPolicy.getChatPolicy().ismSecureChatEnabled());
        assertFalse(app.isChatReady());
    }
}
