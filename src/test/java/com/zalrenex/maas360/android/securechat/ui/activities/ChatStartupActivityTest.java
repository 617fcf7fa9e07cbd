/*
 * Checks the launcher screen's failure path and its retry. The agent reports chat as not
 * provisioned, which makes the ViewFlipper settle on its error child with no other screen started.
 * Flipping the agent property to provisioned and tapping retry brings the flipper back to child 0
 * at once; chat readiness and the start of ChatLoginActivity then follow asynchronously.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ViewFlipper;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;


import host.agent.ManagedDevice;
import host.agent.ManagementAgent;

import org.junit.Test;
import unnamed.SdkActivationTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.SdkApi;
import unnamed.ViewIds;

/**
 * The launcher screen when chat can't initialize: the error view, and its retry once the agent
 * has provisioned chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ChatStartupActivityTest {


    @Test
    public void initializationFailureShowsErrorViewAndRetryOpensLogin() throws Exception {
        MaaS360SecureChatApplication app = (MaaS360SecureChatApplication) RuntimeEnvironment.getApplication();
        ManagementAgent agent = ManagementAgent.current();
        // Set before the screen starts, so the failure comes from provisioning; waiting for SDK
        // activation first makes sure that part has succeeded.
        agent.settings().setProperty("chat.provisioned", "false");
        assertTrue(SdkActivationTest.await(SdkApi::isSdkActivated));

        // The package's launch intent is used so the activity starts as a launcher tap would start
        // it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ChatStartupActivity startup = Robolectric.buildActivity(ChatStartupActivity.class, launch).setup().get();
        ViewFlipper flipper = startup.findViewById(ViewIds.flipper);
        // Initialization finishes asynchronously, so the test polls until child 1, the error view,
        // is shown.
        assertTrue("error view", SdkActivationTest.await(() -> flipper.getDisplayedChild() == 1));
        assertFalse(app.isChatReady());
        // Nothing was started, so the failure did not move on to login.
        assertNull(shadowOf(app).peekNextStartedActivity());

        agent.settings().setProperty("chat.provisioned", "true");
        startup.findViewById(ViewIds.retry).performClick();
        // The retry switches back to child 0 synchronously, before any initialization result
        // arrives.
        assertEquals(0, flipper.getDisplayedChild());
        // Readiness is only known once a next activity has been started, so the test waits for
        // that instead of for isChatReady.
        assertTrue("chat ready", SdkActivationTest.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(app.isChatReady());
        // getNextStartedActivity also removes the intent from the queue that peek only looked at.
        assertEquals(ChatLoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
