package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final Resources res = context.getResources();

    @Test
    public void holderNumbersAreTheGeneratedIds() {
        assertEquals(R.string.ok, StringIds.ok);
        assertEquals(R.string.shared_user_not_signed_message, StringIds.shared_user_not_signed_message);
        assertEquals(R.plurals.number_of_participants, StringIds2.number_of_participants);
        assertEquals(R.layout.blocking_ui_layout, LayoutIds.blocking_ui_layout);
        assertEquals(R.layout.utils_spinner_layout, LayoutIds2.utils_spinner_layout);
        assertEquals(R.id.mark_read, ViewIds.mark_read);
        assertEquals(R.id.action_bar_activity_content, ViewIds.action_bar_activity_content);
        assertEquals(R.color.BLACK, ColorResourceIds.BLACK);
        assertEquals(R.dimen.conversation_view_item_top_spacing, DimensionIds.conversation_view_item_top_spacing);
        assertEquals(R.array.pref_sync_mode_values, PreferenceArrayIds.pref_sync_mode_values);
        assertEquals(R.bool.is_two_pane, BoolResourceIds.is_two_pane);
        assertEquals(R.menu.toolbar_menu, MenuIds.toolbar_menu);
        assertEquals(R.xml.settings_preferences, XmlIds.settings_preferences);
    }

    @Test
    public void valuesFitWhatTheCodeAssumes() {
        assertFalse(res.getBoolean(BoolResourceIds.is_two_pane));
        assertArrayEquals(new String[] {"Online", "Busy", "Away", "Offline"},
                res.getStringArray(PreferenceArrayIds.presence_options));
        String[] limits = res.getStringArray(PreferenceArrayIds.pref_history_limit_values);
        assertEquals(8, limits.length);
        assertEquals(limits.length, res.getStringArray(PreferenceArrayIds.pref_history_limit_entries).length);
        assertEquals(90, Integer.parseInt(limits[7]));
        assertEquals(4, res.getStringArray(ArrayIds.postpone_prompt_by_hours_options).length);
        // The one-participant title is read without format arguments.
        assertFalse(res.getQuantityString(StringIds2.number_of_participants, 1).contains("%"));
        assertTrue(res.getQuantityString(StringIds2.number_of_participants, 2, 2).contains("2"));
        // systemMessage bolds the first name.length() characters.
        assertTrue(res.getString(StringIds.participantJoined, "Ann").startsWith("Ann"));
        assertTrue(res.getString(StringIds3.conversation_group_initials).length() >= 3);
        assertTrue(res.getString(StringIds3.more_participants_typing_message, "A,B", 2).contains("2"));
    }

    @Test
    public void everyScreenAndItemLayoutInflates() {
        int[] layouts = {LayoutIds2.chat_startup_activity_layout, LayoutIds2.chat_login_activity_layout,
                LayoutIds2.chat_activity_layout, LayoutIds2.activity_new_conversation, LayoutIds2.activity_add_contact,
                LayoutIds2.activity_my_groups, LayoutIds2.my_groups_header_item, LayoutIds2.my_groups_contact_item,
                LayoutIds2.settings_activity_layout, LayoutIds2.conversation_list_view_item,
                LayoutIds2.conversation_list_view_fragment_layout, R.layout.conversation_view_fragment_layout,
                LayoutIds2.conversation_view_item, LayoutIds2.conversation_view_load_more_item,
                LayoutIds2.contact_search_result_item, LayoutIds2.group_particpants_layout,
                LayoutIds2.group_participant_item, LayoutIds2.navigation_drawer_lv, LayoutIds2.nav_drawer_item_layout,
                LayoutIds2.navigation_drawer_header_item, LayoutIds.force_upgrade_activity_layout,
                LayoutIds.utils_spinner_layout, LayoutIds.blocking_ui_layout};
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int layout : layouts) {
            assertNotNull(inflater.inflate(layout, new FrameLayout(context), false));
        }
    }

    @Test
    public void settingsXmlGivesItsDefaultsToTheFrameworkInflater() {
        PreferenceManager.setDefaultValues(context, XmlIds.settings_preferences, false);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mNotification", false));
    }
}
