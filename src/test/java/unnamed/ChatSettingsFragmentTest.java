/*
 * Changes two list preferences through their dialogs, closes the settings screen, and reads the
 * account's settings JSON to check the saved values. fragment finds the chat settings fragment by
 * its tag in each SettingsActivity. choose taps a preference, picks an entry by position and
 * confirms, running the main looper before and after so the dialog exists and its result is
 * applied. A second SettingsActivity then checks that each preference summary shows the saved
 * choice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.widget.ListView;

import com.zalrenex.maas360.android.securechat.ui.activities.SettingsActivity;
import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

import host.agent.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Chat settings: the history limit and sync mode chosen in the settings screen are kept in the
 * account's settings JSON when the screen closes, and the reopened screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedDevice.class)
public class ChatSettingsFragmentTest {

    private static ChatSettingsFragment fragment(SettingsActivity activity) {
        // The fragment is found by the tag "SettingsView"; a different tag gives null and a
        // NullPointerException in callers.
        return (ChatSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsView");
    }

    /** Taps the preference, then the choice at {@code index} and OK in the dialog it opens. */
    private static void choose(ChatSettingsFragment fragment, String key, int index) {
        fragment.findPreference(key).performClick();
        // The dialog is posted to the main looper, so it is only the latest dialog after idle().
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        // The index counts entries from the top of the dialog's list, so it depends on the order
        // of the preference's entries.
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyLimitAndSyncModeAreKeptAndReadBack() throws Exception {
        SignedInSession.signIn();
        // Before any change the limit is the policy's, 30.
        assertEquals(30, SettingInfo.fromJson(AccountDetails.loadAccount().getSettings()).getPolicyHistoryLimit());

        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        choose(fragment(first.get()), "mHistoryLimit", 2);
        choose(fragment(first.get()), "mSyncMode", 1);
        // The settings are read only after destroy because the screen saves them as it closes.
        first.pause().stop().destroy();

        SettingInfo kept = SettingInfo.fromJson(AccountDetails.loadAccount().getSettings());
        // Entry 2 of the history list is stored as 7, and the user-changed flag is set alongside
        // it.
        assertEquals(7, kept.getHistoryLimit());
        assertTrue(kept.getUserChangedHistoryLimit());
        assertEquals(1, kept.getSyncMode());

        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference history = fragment(reopened).findPreference("mHistoryLimit");
        Preference sync = fragment(reopened).findPreference("mSyncMode");
        // The summaries are built from the saved values, so they prove the reopened screen read
        // them back.
        assertEquals("7 days", history.getSummary().toString());
        assertEquals("Wake up on new messages", sync.getSummary().toString());
    }
}
