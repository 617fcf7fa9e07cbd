package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;


import host.agent.AgentActions;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The agent's events after activation: a policy change announced by the agent reaches the chat
 * policy; a broadcast with an unknown event changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class SdkEventReceiverTest {


    @Test
    public void policyChangeOfTheAgentReachesTheChatPolicy() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        assertTrue("chat ready", SdkActivationTest.await(app::isChatReady));
        assertEquals(30, MaaS360AppPolicy.getChatPolicy().getChatConversationHistoryPeriod());

        // an event code the app does not know is dropped
        Intent unknown = new Intent("MAAS360_BROADCAST_ACTION").setPackage(app.getPackageName());
        unknown.putExtra("MAAS360_BROADCAST_EVENT", 999);
        app.sendBroadcast(unknown);
        shadowOf(Looper.getMainLooper()).idle();

        new AgentActions(ManagementAgent.current()).changePolicy("MaaS360SecureChatSettings", "conversationHistory", 7);
        assertTrue("new history limit", SdkActivationTest.await(() -> MaaS360AppPolicy.getChatPolicy().getChatConversationHistoryPeriod() == 7));
        assertTrue(app.isChatReady());
    }
}
