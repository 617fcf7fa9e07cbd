/*
 * Collects string resource ids in one class: fixed numeric ids written as constants, blank finals
 * numbered in the static block, and chat screen ids copied from the generated R class. Java treats
 * only finals with constant initializers as compile-time constants. The static-block fields are
 * therefore never inlined into other classes and are read from this class at run time.
 */
package unnamed;

/**
 * String ids of the SDK resources.
 */
public final class StringIds {

	// Strings related to playstore
	public static final int playstore_not_available = 0x7f060082;

	//Force-upgrade strings
	public static final int default_message;
	/**
	 * These ids are constant expressions, so code that references them compiles in its own copy of
	 * the number.
	 */
	public static final int upgrade = 0x7f0600a2;
	public static final int not_now = 0x7f06007c;
	public static final int swipe_down_to_refresh = 0x7f060096;
	public static final int upgrade_app_text = 0x7f0600a3;
	public static final int block_app_to_upgrade = 0x7f060039;
	public static final int ok = 0x7f0600aa;
	public static final int force_upgrade_heading = 0x7f060065;

	/**
	 * Java requires each of these blank finals, like default_message, to be assigned exactly once
	 * in the static block, or the class does not compile.
	 */
	public static final int authentication_failed;
	public static final int blocked_message;
	public static final int incorrect_agent_version;
	public static final int market_app_not_found;
	public static final int shared_user_not_signed_message;

	// Chat screen strings, from the generated R
	public static final int activation_failed = R.string.activation_failed;
	/**
	 * Each of these takes the value of the same-named R.string field, so callers can use StringIds
	 * for both the fixed and the generated ids.
	 */
	public static final int add_contact_title = R.string.add_contact_title;
	public static final int add_groups_dialog_title = R.string.add_groups_dialog_title;
	public static final int auth_failed_invalid_creds = R.string.auth_failed_invalid_creds;
	public static final int cancel = R.string.cancel;
	public static final int cannot_use_app = R.string.cannot_use_app;
	public static final int chat_app_name = R.string.chat_app_name;
	public static final int contact_search_hint_text = R.string.contact_search_hint_text;
	public static final int contacts_in_group = R.string.contacts_in_group;
	public static final int conversation_ended = R.string.conversation_ended;
	public static final int conversation_missed = R.string.conversation_missed;
	public static final int conversation_view_today_timestamp = R.string.conversation_view_today_timestamp;
	public static final int conversation_view_yesterday_timestamp = R.string.conversation_view_yesterday_timestamp;
	public static final int group_participant_status_header_active = R.string.group_participant_status_header_active;
	public static final int group_participant_status_header_inactive = R.string.group_participant_status_header_inactive;
	public static final int invite_accepted_elsewhere = R.string.invite_accepted_elsewhere;
	public static final int local_user_ejected = R.string.local_user_ejected;
	public static final int navigation_drawer_update_status_item = R.string.navigation_drawer_update_status_item;
	public static final int no_groups_dialog_title = R.string.no_groups_dialog_title;
	public static final int no_search_results = R.string.no_search_results;
	public static final int participantJoined = R.string.participantJoined;
	public static final int participantLeft = R.string.participantLeft;
	public static final int search_failed = R.string.search_failed;
	public static final int settings = R.string.settings;
	public static final int signout_confirmation_heading = R.string.signout_confirmation_heading;
	public static final int signout_confirmation_text = R.string.signout_confirmation_text;
	public static final int signout_navigation_drawer_item = R.string.signout_navigation_drawer_item;
	public static final int toast_text_contact_action_failed = R.string.toast_text_contact_action_failed;
	public static final int toast_text_contact_added = R.string.toast_text_contact_added;

	// assigned here so that the values are not inlined as constants
	static {
		// Every blank final declared above is assigned here; adding such a field without assigning
		// it here fails compilation.
		authentication_failed = 0x7f0600a5;
		blocked_message = 0x7f0600a6;
		default_message = 0x7f0600a7;
		incorrect_agent_version = 0x7f0600a8;
		market_app_not_found = 0x7f0600a9;
		shared_user_not_signed_message = 0x7f0600ab;
	}
}
