/*
 * Signs in through SignedInSession, opens the chat screen and uses the drawer's sign-out twice.
 * The first attempt is cancelled, and the test checks that no service was queued and the server
 * still holds the app. The second is confirmed; the queued services run, and the test checks that
 * the server app is gone, the token is cleared and the login screen is started. signOut idles the
 * main looper after the tap and again after the button, so the dialog exists before its button is
 * pressed and its result is delivered before the asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ListView;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatLoginActivity;

import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing out: the drawer's sign-out asks first; cancelling keeps the user signed in, confirming
 * deletes the chat server application and brings back the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class NavDrawerAdapterTest {

    /** Taps the drawer's sign-out item and answers its confirmation with {@code button}. */
    private static void signOut(ListView drawer, int button) {
        // Finds the item by its title string, not by its position in the adapter.
        String title = drawer.getContext().getString(R.string.signout_navigation_drawer_item);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(((ChatItem) drawer.getAdapter().getItem(i)).getTitle())) {
                // getView builds a new row for the item and clicks it; every row with a matching
                // title is clicked.
                drawer.getAdapter().getView(i, null, drawer).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signOutIsConfirmedThenDeletesTheApplicationAndShowsTheLogin() throws Exception {
        SignedInSession session = SignedInSession.signIn();
        // Read before sign-out so the server's record for this id can be checked afterwards.
        Integer appId = Integer.valueOf(LyncAppDetails.getLatest().getAppId());
        Intent open = new Intent(session.app, ChatActivity.class).setAction("OPEN_NORMAL_VIEW_INTENT");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Runs the services the screen queued when it opened, so peekNextStartedService later sees
        // only what sign-out queues.
        session.runServices();
        ListView drawer = chat.findViewById(ViewIds.nav_drawer_lv);

        signOut(drawer, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling queues no service.
        assertNull(shadowOf(session.app).peekNextStartedService());
        assertTrue(session.server.apps.containsKey(appId));

        signOut(drawer, AlertDialog.BUTTON_POSITIVE);
        session.runServices();
        assertFalse(session.server.apps.containsKey(appId));
        assertTrue(TextUtils.isEmpty(AccountDetails.loadAccount().getAuthToken()));
        Intent next;
        // Skips started activities until it reaches the login screen or the end of the queue.
        do {
            next = shadowOf(session.app).getNextStartedActivity();
        } while (next != null && !ChatLoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(ChatLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
