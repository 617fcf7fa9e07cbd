/*
 * Drives the new-conversation screen under Robolectric with a signed-in session, then checks the
 * outcome through a local broadcast. The test types into the search field, checks that a search
 * task exists only from the second character on, and waits for the single result. It picks that
 * result, recreates the activity and sends a first message. Once the session's services run,
 * exactly one LOAD_LOCAL_CONVERSATION broadcast must carry a positive conversation id and the
 * message text.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.SignedInSession;
import unnamed.ViewIds;

/**
 * Starting a conversation: the directory search starts at two characters, lists the stand-in's
 * users, a picked user stays picked when the screen is recreated, and the first message to it
 * starts a local conversation through UIHelperService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class NewConversationActivityTest {

    @Test
    public void twoCharactersSearchAndTheFirstMessageStartsTheConversation() throws Exception {
        SignedInSession session = SignedInSession.signIn();
        List<Intent> loaded = new ArrayList<>();
        // The receiver is registered before the activity starts, so no broadcast sent later is
        // missed; each matching intent is appended to the list checked at the end.
        LocalBroadcastManager.getInstance(session.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded.add(intent);
            }
        }, new IntentFilter("LOAD_LOCAL_CONVERSATION"));

        // setup() takes the activity through create, start and resume, so its views can be looked
        // up right away.
        ActivityController<NewConversationActivity> controller = Robolectric.buildActivity(NewConversationActivity.class).setup();
        NewConversationActivity screen = controller.get();
        EditText search = screen.findViewById(ViewIds.search_edit_text);
        RecyclerView results = screen.findViewById(ViewIds.contact_list_recycler_view);

        search.setText("b");
        assertNull("one character does not search", NewConversationActivity.getSearchTask(screen));

        search.setText("bo");
        assertNotNull(NewConversationActivity.getSearchTask(screen));
        // The search runs asynchronously, so the test polls until the adapter holds exactly one
        // item and position 0 is bound; reading the holder at once could return null.
        assertTrue("results", SignedInSession.await(() -> results.getAdapter().getItemCount() == 1
                && results.findViewHolderForAdapterPosition(0) != null));
        TextView name = results.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.contact_name);
        assertEquals("Bob Brown", name.getText().toString());

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the row copies the contact's name into the search field.
        assertEquals("Bob Brown", search.getText().toString());

        // Turning the screen keeps the pick: the restored name starts no search.
        screen = controller.recreate().get();
        assertTrue(screen.contactSelected);
        assertNull(screen.query);
        assertEquals("Bob Brown", ((EditText) screen.findViewById(ViewIds.search_edit_text)).getText().toString());
        ((EditText) screen.findViewById(ViewIds.new_message_editText)).setText("Hello Bob");
        screen.findViewById(ViewIds.new_message_send_button).performClick();
        // The screen finishes as soon as the message is sent, while the conversation itself is
        // only created once the services run.
        assertTrue(screen.isFinishing());

        // After the queued service work runs, exactly one broadcast is expected, with its data in
        // the "BUNDLE_DATA" bundle.
        session.runServices();
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0).getBundleExtra("BUNDLE_DATA").getLong("LOCAL_CONVERSATION_ID") > 0);
        assertEquals("Hello Bob", loaded.get(0).getBundleExtra("BUNDLE_DATA").getString("sendMessage"));
    }
}
