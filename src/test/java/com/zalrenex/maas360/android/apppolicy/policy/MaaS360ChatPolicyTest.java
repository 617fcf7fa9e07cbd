/*
 * Checks that a changed persona policy from the agent reaches the chat policy, again under a
 * Robolectric managed device. Once chat is ready, the agent changes five keys in the
 * MaaS360SecureChatSettings group. The test waits until the last of these changes shows in the
 * chat policy, then reads back each value and checks that chat is still enabled. Values go in as a
 * string, an int, a number written as text and a boolean, so the conversion of each kind is
 * covered.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig;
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
 * The agent hands out a new encrypted persona policy; the chat policy then holds the server, chat
 * type, certificate handling and history periods of that policy, and chat stays enabled by the
 * entitlements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class MaaS360ChatPolicyTest {

    /**
     * The settings group in the agent's persona policy under which every chat key below is
     * changed.
     */
    private static final String SETTINGS = "MaaS360SecureChatSettings";

    @Test
    public void newPersonaPolicyFromTheAgentBecomesTheChatPolicy() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        assertTrue("chat ready", SdkActivationTest.await(app::isChatReady));

        AgentActions agent = new AgentActions(ManagementAgent.current());
        agent.changePolicy(SETTINGS, "SecureChatServerUrl", "https://127.0.0.1:8443/autodiscover");
        agent.changePolicy(SETTINGS, "SecureChatType", "LYNC_2010");
        // 3 is the value that the final assertion expects to read back as PROMPT_USER.
        agent.changePolicy(SETTINGS, "untrustedCertHandling", 3);
        // A number given as text is converted for the int field.
        agent.changePolicy(SETTINGS, "serverConvHistory", "14");
        agent.changePolicy(SETTINGS, "AuthWithWorkPlaceAccount", true);
        // The wait keys on the last change and on the history period given as text. The asserts
        // below read the earlier keys without waiting, so they assume those changes are in place
        // once these two show.
        assertTrue("new policy", SdkActivationTest.await(() -> MaaS360AppPolicy.getChatPolicy().shouldAuthenticateUsingWorkplaceAccount()
                && MaaS360AppPolicy.getChatPolicy().getChatServerConversationHistoryPeriod() == 14));

        MaaS360ChatPolicy policy = MaaS360AppPolicy.getChatPolicy();
        assertEquals("https://127.0.0.1:8443/autodiscover", policy.getChatServerUrl());
        assertEquals("LYNC_2010", policy.getChatServerType());
        assertEquals(ChatUntrustedCertHandlingConfig.PROMPT_USER, policy.getUntrustedCertificateHandlingConfig());
        assertEquals(14, policy.getChatServerConversationHistoryPeriod());
        // This test never sets this period, so 30 is whatever the chat policy holds when the
        // persona policy leaves it unchanged.
        assertEquals(30, policy.getChatConversationHistoryPeriod());
        assertTrue(policy.shouldAuthenticateUsingWorkplaceAccount());
        assertTrue(policy.ismSecureChatEnabled());
    }
}
