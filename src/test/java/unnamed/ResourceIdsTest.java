/*
 * Checks that resource values match what the app's code expects, all read through one Resources
 * from a themed context. The values cover the single-pane layout flag, the presence labels, the
 * paired history-limit arrays, the postpone choices, and the plural and format strings whose shape
 * the code depends on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources' values that the app's code relies on (counts, positions, format arguments). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {

    /**
     * Wrapping the application in the app theme makes theme-dependent lookups resolve as they do
     * in the app's activities.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final Resources res = context.getResources();

    @Test
    public void valuesFitWhatTheCodeAssumes() {
        assertFalse(res.getBoolean(BoolResourceIds.is_two_pane));
        assertArrayEquals(new String[] {"Online", "Busy", "Away", "Offline"},
                res.getStringArray(PreferenceArrayIds.presence_options));
        // A list preference pairs values with entries by index, so both arrays must have the same
        // length; the eighth and last value parses to 90.
        String[] limits = res.getStringArray(PreferenceArrayIds.pref_history_limit_values);
        assertEquals(8, limits.length);
        assertEquals(limits.length, res.getStringArray(PreferenceArrayIds.pref_history_limit_entries).length);
        assertEquals(90, Integer.parseInt(limits[7]));
        assertEquals(4, res.getStringArray(ArrayIds.postpone_prompt_by_hours_options).length);
        // The one-participant title is read without format arguments.
        assertFalse(res.getQuantityString(StringIds2.number_of_participants, 1).contains("%"));
        // With a count of 2 and 2 as the format argument, the plural form must keep a placeholder
        // that receives the number.
        assertTrue(res.getQuantityString(StringIds2.number_of_participants, 2, 2).contains("2"));
        // systemMessage bolds the first name.length() characters.
        assertTrue(res.getString(StringIds.participantJoined, "Ann").startsWith("Ann"));
        assertTrue(res.getString(StringIds3.conversation_group_initials).length() >= 3);
        // Two format arguments, a joined name list and a count; only the count is checked to
        // appear in the result.
        assertTrue(res.getString(StringIds3.more_participants_typing_message, "A,B", 2).contains("2"));
    }
}
