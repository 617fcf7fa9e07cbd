/*
 * Mirrors a set of string resource ids as constants of its own, so callers can write StringIds3.x
 * where they would use R.string.x. Each field holds exactly the id of the R.string entry with the
 * same name, so it resolves to the same text and follows the same locale and resource overrides.
 */
package unnamed;

/**
 * String ids of the chat screens, taken from the generated R.
 */
public final class StringIds3 {
	/**
	 * Fields are kept in alphabetical order of the resource names. A new id belongs at its sorted
	 * place, and its name must match an existing R.string entry or this class will not compile.
	 */
	public static final int accept = R.string.accept;
	public static final int activation_failed = R.string.activation_failed;
	public static final int add_groups_dialog_title = R.string.add_groups_dialog_title;
	public static final int and_n_more = R.string.and_n_more;
	public static final int auth_failed_invalid_creds = R.string.auth_failed_invalid_creds;
	public static final int authenticating = R.string.authenticating;
	/**
	 * cancel, ok, accept, reject and update are referenced as separate ids, so each can be looked
	 * up on its own by the screens that use them.
	 */
	public static final int cancel = R.string.cancel;
	public static final int cert_error = R.string.cert_error;
	public static final int cert_verification_error = R.string.cert_verification_error;
	public static final int change_status = R.string.change_status;
	public static final int chat_app_name = R.string.chat_app_name;
	public static final int chat_login_signin_message = R.string.chat_login_signin_message;
	public static final int chat_login_with_policy_reject_all_error_message = R.string.chat_login_with_policy_reject_all_error_message;
	public static final int chat_navigation_drawer_message = R.string.chat_navigation_drawer_message;
	public static final int chat_server_url_changed = R.string.chat_server_url_changed;
	public static final int contact_search_hint_text = R.string.contact_search_hint_text;
	public static final int conv_list_view_cab_title = R.string.conv_list_view_cab_title;
	public static final int conv_list_view_delete_action = R.string.conv_list_view_delete_action;
	public static final int conv_list_view_read_action = R.string.conv_list_view_read_action;
	public static final int conversation_group_initials = R.string.conversation_group_initials;
	public static final int conversation_view_default_message = R.string.conversation_view_default_message;
	public static final int delete_confirmation_heading = R.string.delete_confirmation_heading;
	public static final int empty_conversation_text = R.string.empty_conversation_text;
	public static final int enter_valid_domain = R.string.enter_valid_domain;
	public static final int enter_valid_username = R.string.enter_valid_username;
	public static final int error = R.string.error;
	public static final int group_participants_fragment_title = R.string.group_participants_fragment_title;
	public static final int inactive_conversation_message = R.string.inactive_conversation_message;
	public static final int messaging_invite_text = R.string.messaging_invite_text;
	/**
	 * The typing messages use three separate ids for one, two and more participants, so each case
	 * is a distinct resource rather than one plural resource.
	 */
	public static final int more_participants_typing_message = R.string.more_participants_typing_message;
	public static final int my_contacts = R.string.my_contacts;
	public static final int new_conversation_fragment_title = R.string.new_conversation_fragment_title;
	public static final int no_contacts_message = R.string.no_contacts_message;
	public static final int no_search_results = R.string.no_search_results;
	public static final int ok = R.string.ok;
	public static final int one_participant_typing_message = R.string.one_participant_typing_message;
	public static final int online_meeting_invite_text = R.string.online_meeting_invite_text;
	public static final int password_cant_be_empty = R.string.password_cant_be_empty;
	public static final int pref_history_settings_title = R.string.pref_history_settings_title;
	/**
	 * A resource removed from R breaks the build here first, which makes this class the place to
	 * change when the chat strings are renamed.
	 */
	public static final int pref_notification_ringtone_silent = R.string.pref_notification_ringtone_silent;
	public static final int pref_sync_mode_title = R.string.pref_sync_mode_title;
	public static final int reject = R.string.reject;
	public static final int search_failed = R.string.search_failed;
	public static final int select_contact_toast_message = R.string.select_contact_toast_message;
	public static final int toast_text_contact_action_failed = R.string.toast_text_contact_action_failed;
	public static final int toast_text_contact_added = R.string.toast_text_contact_added;
	public static final int toast_text_contact_removed = R.string.toast_text_contact_removed;
	public static final int toolbar_title = R.string.toolbar_title;
	public static final int two_participants_typing_message = R.string.two_participants_typing_message;
	public static final int update = R.string.update;
	public static final int user_is_offline = R.string.user_is_offline;
}
