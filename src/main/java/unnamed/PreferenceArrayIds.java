/*
 * Holds array resource ids as compile-time constants with no behavior; the seven fields take each
 * value from 0x7f070000 to 0x7f070006 once, in declaration order.
 */
package unnamed;

/**
 * Preference Array Resource Ids
 *
 */

public final class PreferenceArrayIds { 
	public static final int postpone_prompt_by_days_options = 0x7f070000;
	public static final int postpone_prompt_by_hours_options = 0x7f070001;
	public static final int pref_history_limit_entries = 0x7f070002;
	public static final int pref_sync_mode_entries = 0x7f070003;
	public static final int presence_options = 0x7f070004;
	public static final int pref_history_limit_values = 0x7f070005;
	public static final int pref_sync_mode_values = 0x7f070006;
}
