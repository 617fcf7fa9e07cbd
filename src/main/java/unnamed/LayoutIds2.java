/*
 * Maps layout names to int resource IDs as compile-time constants. Because they are static final
 * ints, the values are copied into every class that uses them when that class is compiled, so a
 * changed value only reaches callers once they are rebuilt. Together, the documented constants and
 * the block below cover every integer from 2130903040 to 2130903127 exactly once, 88 values in
 * all, so no two names share a value.
 */
package unnamed;

/**
 * Holds the layout IDs for the application
 *
 */
public final class LayoutIds2 {

	/**
	 * Layout tag for contact search results
	 */
	public final static int contact_search_result_item = 2130903073;
	
	/**
	 * Layout tag for  New Chat activity
	 */
	public final static int activity_new_conversation = 2130903068;

	/**
	 * Layout tag for Add Contact Activity
	 */
	public final static int activity_add_contact = 2130903065;
	
	/**
	 * Layout tag for My groups Activity
	 */
	public final static int activity_my_groups = 2130903067;
	
	/**
	 * Layout tag for chat startup.
	 */
	public final static int chat_startup_activity_layout = 2130903072;

	/**
	 * Layout tag for Chat Screen.
	 */
	public final static int chat_activity_layout = 2130903070;

	/**
	 * Conversation list View Fragment 
	 */
	public final static int conversation_list_view_fragment_layout = 2130903075;

	/**
	 * Conversation list View Item
	 */
	public final static int conversation_list_view_item = 2130903076;

	/**
	 * Conversation View (Conversation messages) fragment Layout
	 */
	public final static int conversation_view_fragment_layout = 2130903077;

	/**
	 * Conversation view(Conversation message) item layout
	 */
	public final static int conversation_view_item = 2130903078;

	/**
	 * Conversation view(conversation message) View more horizontal tab
	 */
	public final static int conversation_view_load_more_item = 2130903079;

	/**
	 * Chat login Activity Layout id
	 */
	public final static int chat_login_activity_layout = 2130903071;

	/**
	 * Navigation drawer layout for listview
	 */
	public final static int navigation_drawer_lv = 2130903100;

	/**
	 * Navigation drawer item layout
	 */
	public final static int nav_drawer_item_layout = 2130903098;

	/**
	 * Navigation drawer header item.
	 */
	public final static int navigation_drawer_header_item = 2130903099;

	/**
	 * Settings Activity Layout Id.
	 */
	public final static int settings_activity_layout = 2130903124;
	
	/**
	 * My groups contact list fragment item layout.
	 */
	public final static int my_groups_contact_item = 2130903096;
	
	/**
	 * My groups  Contact list fragment header item layout.
	 */
	public final static int my_groups_header_item = 2130903097;
	
	/**
	 * Group participant layout.
	 */
	public final static int group_participant_item = 2130903093;
	
	/**
	 * Group participants activity layout.
	 */
	public final static int group_particpants_layout = 2130903094;

	/**
	 * From here the constants are listed in ascending value order and fill every gap left by the
	 * documented group above. This entry is the lowest value in the class, and the abc_ entries
	 * run without a break through 2130903064.
	 */
	public final static int abc_action_bar_title_item = 2130903040;
	public final static int abc_action_bar_up_container = 2130903041;
	public final static int abc_action_bar_view_list_nav_layout = 2130903042;
	public final static int abc_action_menu_item_layout = 2130903043;
	public final static int abc_action_menu_layout = 2130903044;
	public final static int abc_action_mode_bar = 2130903045;
	public final static int abc_action_mode_close_item_material = 2130903046;
	public final static int abc_activity_chooser_view = 2130903047;
	public final static int abc_activity_chooser_view_list_item = 2130903048;
	public final static int abc_alert_dialog_button_bar_material = 2130903049;
	public final static int abc_alert_dialog_material = 2130903050;
	public final static int abc_dialog_title_material = 2130903051;
	public final static int abc_expanded_menu_layout = 2130903052;
	public final static int abc_list_menu_item_checkbox = 2130903053;
	public final static int abc_list_menu_item_icon = 2130903054;
	public final static int abc_list_menu_item_layout = 2130903055;
	public final static int abc_list_menu_item_radio = 2130903056;
	public final static int abc_popup_menu_item_layout = 2130903057;
	public final static int abc_screen_content_include = 2130903058;
	public final static int abc_screen_simple = 2130903059;
	public final static int abc_screen_simple_overlay_action_mode = 2130903060;
	public final static int abc_screen_toolbar = 2130903061;
	public final static int abc_search_dropdown_item_icons_2line = 2130903062;
	public final static int abc_search_view = 2130903063;
	public final static int abc_select_dialog_material = 2130903064;
	/**
	 * Takes 2130903066, between activity_add_contact at 2130903065 and activity_my_groups at
	 * 2130903067.
	 */
	public final static int activity_my_contacts = 2130903066;
	/**
	 * Takes 2130903069, between activity_new_conversation and chat_activity_layout.
	 */
	public final static int blocking_ui_layout = 2130903069;
	/**
	 * Takes 2130903074, between contact_search_result_item at 2130903073 and
	 * conversation_list_view_fragment_layout at 2130903075.
	 */
	public final static int conversation_list_view_divider = 2130903074;
	/**
	 * The design_ entries run without a break from 2130903080 to 2130903090, starting right after
	 * conversation_view_load_more_item at 2130903079.
	 */
	public final static int design_layout_snackbar = 2130903080;
	public final static int design_layout_snackbar_include = 2130903081;
	public final static int design_layout_tab_icon = 2130903082;
	public final static int design_layout_tab_text = 2130903083;
	public final static int design_menu_item_action_area = 2130903084;
	public final static int design_navigation_item = 2130903085;
	public final static int design_navigation_item_header = 2130903086;
	public final static int design_navigation_item_separator = 2130903087;
	public final static int design_navigation_item_subheader = 2130903088;
	public final static int design_navigation_menu = 2130903089;
	public final static int design_navigation_menu_item = 2130903090;
	/**
	 * This and the next entry take 2130903091 and 2130903092, just below group_participant_item at
	 * 2130903093.
	 */
	public final static int force_upgrade_activity_layout = 2130903091;
	public final static int group_participant_header = 2130903092;
	/**
	 * Takes 2130903095, between group_particpants_layout at 2130903094 and my_groups_contact_item
	 * at 2130903096.
	 */
	public final static int my_contacts_item = 2130903095;
	/**
	 * Starts right after navigation_drawer_lv at 2130903100. The notification_ entries run through
	 * 2130903108, and the preference entries then continue from 2130903109 to 2130903120.
	 */
	public final static int notification_media_action = 2130903101;
	public final static int notification_media_cancel_action = 2130903102;
	public final static int notification_template_big_media = 2130903103;
	public final static int notification_template_big_media_narrow = 2130903104;
	public final static int notification_template_lines = 2130903105;
	public final static int notification_template_media = 2130903106;
	public final static int notification_template_part_chronometer = 2130903107;
	public final static int notification_template_part_time = 2130903108;
	public final static int preference = 2130903109;
	public final static int preference_category = 2130903110;
	public final static int preference_category_material = 2130903111;
	public final static int preference_dialog_edittext = 2130903112;
	public final static int preference_information = 2130903113;
	public final static int preference_information_material = 2130903114;
	public final static int preference_list_fragment = 2130903115;
	public final static int preference_material = 2130903116;
	public final static int preference_recyclerview = 2130903117;
	public final static int preference_widget_checkbox = 2130903118;
	public final static int preference_widget_switch = 2130903119;
	public final static int preference_widget_switch_compat = 2130903120;
	/**
	 * The three select_dialog entries take 2130903121 to 2130903123, ending just below
	 * settings_activity_layout at 2130903124.
	 */
	public final static int select_dialog_item_material = 2130903121;
	public final static int select_dialog_multichoice_material = 2130903122;
	public final static int select_dialog_singlechoice_material = 2130903123;
	/**
	 * This and the two entries below take 2130903125 to 2130903127. The last of them is the
	 * highest value in the class.
	 */
	public final static int support_simple_spinner_dropdown_item = 2130903125;
	public final static int toolbar_common = 2130903126;
	public final static int utils_spinner_layout = 2130903127;
}
