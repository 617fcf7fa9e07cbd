/*
 * Checks the clipboard split under a copy-paste restriction. Once chat is ready, the agent's
 * dataProtection policy disables copy and paste, and the test waits until the PolicyManager
 * singleton reports it. Text is then copied and pasted through an EditText's context-menu actions
 * on the new-conversation screen. The system clipboard read through the base context must then
 * hold a single item with the policy message instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.ui.activities.NewConversationActivity;

import host.agent.AgentActions;
import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The secure clipboard: with copy and paste restricted by the agent's policy, text copied in the
 * chat app pastes back in it, while the system clipboard other apps read holds only the policy
 * message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class SecureClipboardTest {

    @Test
    public void copiedTextPastesInTheAppOnly() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        assertTrue("chat ready", SdkActivationTest.await(app::isChatReady));
        // The policy change reaches the app asynchronously, so the next line waits for it; a copy
        // made before that would not be restricted.
        new AgentActions(ManagementAgent.current()).changePolicy("dataProtection", "disableCopyPaste", true);
        assertTrue("restricted", SdkActivationTest.await(() -> PolicyManager.getInstance().isCopyPasteRestricted()));

        EditText message = Robolectric.buildActivity(NewConversationActivity.class).setup().get()
                .findViewById(ViewIds.new_message_editText);
        message.setText("second secret");
        message.onTextContextMenuItem(android.R.id.selectAll);
        message.onTextContextMenuItem(android.R.id.copy);
        // Emptying the field before pasting makes the pasted text its whole content, so the
        // equality below proves the paste brought the copied text back.
        message.setText("");
        message.onTextContextMenuItem(android.R.id.paste);
        assertEquals("second secret", message.getText().toString());

        // The clipboard is read through the base context, giving the system clipboard service that
        // other apps read.
        ClipData system = ((ClipboardManager) app.getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip();
        assertEquals(1, system.getItemCount());
        assertEquals("This action is not allowed as per corporate policy.", system.getItemAt(0).getText().toString());
    }
}
