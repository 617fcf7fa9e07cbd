/*
 * Holds 262 named int constants with values from 2131623936 to 2131624198, so other code can name
 * these numbers instead of writing them out. The class has no methods and no mutable state, so
 * there is no call order. Each field is a compile-time constant that the Java compiler copies into
 * every class that reads it. A changed value therefore takes effect there only after recompiling,
 * and the constants can serve as switch case labels. Many names differ only in case or underscores
 * yet map to different values, so a slip in spelling still compiles and silently picks another
 * number.
 */
package unnamed;

/**
 * Declared final, which only prevents subclassing; all members are static, so code reads them as
 * ViewIds.name without creating an instance.
 */
public final class ViewIds {

    /**
     * Values do not follow declaration order. accountDisplayName is 2131624160 and action0 right
     * after it is 2131624162, while action_bar_activity_content a few fields later holds
     * 2131623936, the lowest value in the class.
     */
    public static final int accountDisplayName = 2131624160;
    public static final int action0 = 2131624162;
    public static final int action_add_contact = 2131624187;
    /**
     * action_add_contact (2131624187) and action_addContact (2131624195) differ only in separator
     * and case, yet they are separate constants with different values. Using one where the other
     * is expected compiles without any warning.
     */
    public static final int action_addContact = 2131624195;
    public static final int action_bar = 2131624031;
    public static final int action_bar_activity_content = 2131623936;
    public static final int action_bar_container = 2131624030;
    public static final int action_bar_root = 2131624026;
    public static final int action_bar_spinner = 2131623937;
    public static final int action_bar_subtitle = 2131624000;
    public static final int action_bar_title = 2131623999;
    public static final int action_contacts = 2131624190;
    public static final int action_context_bar = 2131624032;
    public static final int action_copy = 2131624188;
    public static final int action_divider = 2131624166;
    /**
     * action_manage_groups (2131624185) and action_manageGroups (2131624196) are likewise two
     * distinct values, not aliases of one another.
     */
    public static final int action_manage_groups = 2131624185;
    public static final int action_manageGroups = 2131624196;
    /**
     * action_markRead (2131624191) and mark_read further down (2131624198) are also separate
     * constants, as are action_remove (2131624184) and delete (2131624197).
     */
    public static final int action_markRead = 2131624191;
    public static final int action_menu_divider = 2131623938;
    public static final int action_menu_presenter = 2131623939;
    public static final int action_mode_bar = 2131624028;
    public static final int action_mode_bar_stub = 2131624027;
    public static final int action_mode_close_button = 2131624001;
    public static final int action_paste = 2131624189;
    public static final int action_remove = 2131624184;
    public static final int action_search = 2131624186;
    public static final int action_settings = 2131624193;
    public static final int action_showParticipants = 2131624194;
    public static final int action_updatePresence = 2131624192;
    public static final int activity_chooser_view_content = 2131624002;
    /**
     * Values below 2131623999 are held by fields such as these, home, up, left, center, never and
     * always, along with a few like action_bar_spinner. They are listed in name order among the
     * others instead of being grouped together.
     */
    public static final int adjust_height = 2131623986;
    public static final int adjust_width = 2131623987;
    public static final int alertTitle = 2131624014;
    public static final int always = 2131623988;
    public static final int announcement_message = 2131624109;
    public static final int auth_domain = 2131624073;
    public static final int auth_password = 2131624074;
    public static final int auth_username = 2131624072;
    public static final int beginning = 2131623984;
    public static final int border_line = 2131624138;
    /**
     * bottom, center, center_horizontal, center_vertical, end, fill_vertical, left, right, start
     * and top hold the consecutive values 2131623964 to 2131623973. fill and fill_horizontal sit
     * elsewhere, at 2131623981 and 2131623982, right after clip_horizontal and clip_vertical at
     * 2131623979 and 2131623980.
     */
    public static final int bottom = 2131623964;
    public static final int btn_holder = 2131624060;
    public static final int btn_ok = 2131624063;
    public static final int buttonPanel = 2131624009;
    public static final int cancel_action = 2131624163;
    public static final int center = 2131623965;
    public static final int center_horizontal = 2131623966;
    public static final int center_vertical = 2131623967;
    /**
     * chatId (2131624070), contact_chat_id (2131624143) and participant_chatId (2131624136) are
     * three distinct constants despite their similar names.
     */
    public static final int chatId = 2131624070;
    public static final int chatbubble_textView = 2131624113;
    public static final int checkbox = 2131624023;
    public static final int chronometer = 2131624169;
    public static final int clamp = 2131623993;
    public static final int clip_horizontal = 2131623979;
    public static final int clip_vertical = 2131623980;
    public static final int collapseActionView = 2131623989;
    /**
     * The contact_ fields are not one numeric block. contact_image_layout through contact_name lie
     * between 2131624081 and 2131624086, while contact_data (2131624141), contact_chat_id
     * (2131624143) and contact_count (2131624146) sit much higher.
     */
    public static final int contact_chat_id = 2131624143;
    public static final int contact_count = 2131624146;
    public static final int contact_data = 2131624141;
    public static final int contact_data_ll = 2131624085;
    public static final int contact_image = 2131624082;
    public static final int contact_image_layout = 2131624081;
    public static final int contact_initial_image = 2131624083;
    public static final int contact_list_recycler_view = 2131624049;
    public static final int contact_name = 2131624086;
    public static final int contact_presence = 2131624140;
    public static final int contact_search_layout = 2131624046;
    public static final int contentPanel = 2131624015;
    public static final int conv_list_item_divider = 2131624087;
    public static final int conversation_list_recycler_view = 2131624089;
    public static final int conversation_recycler_view = 2131624103;
    public static final int credential_scroll_view = 2131624069;
    public static final int custom = 2131624021;
    public static final int customPanel = 2131624020;
    public static final int decor_content_parent = 2131624029;
    public static final int default_activity_button = 2131624005;
    /**
     * delete is a bare, generic name. Since Java resolves it as ViewIds.delete, any class that
     * imports it statically must avoid a clash with a local name of its own.
     */
    public static final int delete = 2131624197;
    public static final int design_menu_item_action_area = 2131624124;
    public static final int design_menu_item_action_area_stub = 2131624123;
    public static final int design_menu_item_text = 2131624122;
    public static final int design_navigation_view = 2131624121;
    public static final int disableHome = 2131623950;
    /**
     * drawer_layout (2131624064), navigation_drawer (2131624066) and design_navigation_view
     * (2131624121) are three separate values.
     */
    public static final int drawer_layout = 2131624064;
    public static final int edit_query = 2131624033;
    public static final int empty_data_message = 2131624090;
    public static final int end = 2131623968;
    public static final int end_padder = 2131624174;
    public static final int enterAlways = 2131623957;
    public static final int enterAlwaysCollapsed = 2131623958;
    public static final int error_message = 2131624116;
    public static final int exitUntilCollapsed = 2131623959;
    public static final int expand_activities_button = 2131624003;
    public static final int expandableListView = 2131624056;
    public static final int expanded_menu = 2131624022;
    public static final int fill = 2131623981;
    public static final int fill_horizontal = 2131623982;
    public static final int fill_vertical = 2131623969;
    public static final int fixed = 2131623996;
    public static final int flipper = 2131624077;
    public static final int fragment_placeholder = 2131624065;
    public static final int framelayout = 2131624052;
    public static final int go_to_playstore_link = 2131624127;
    public static final int group_activity_contact_item = 2131624142;
    public static final int group_activity_header_item = 2131624144;
    public static final int group_name = 2131624145;
    public static final int group_participants_recycler_view = 2131624139;
    public static final int home = 2131623940;
    public static final int homeAsUp = 2131623951;
    public static final int horizontal_separator = 2131624062;
    public static final int icon = 2131624007;
    public static final int icon_frame = 2131624175;
    public static final int ifRoom = 2131623990;
    public static final int image = 2131624004;
    /**
     * The capital P must be matched exactly, because Java field names are case-sensitive.
     */
    public static final int img_toggle_Password = 2131624075;
    public static final int info = 2131624173;
    public static final int initialization_failed = 2131624079;
    public static final int initializing = 2131624078;
    public static final int item_touch_helper_previous_elevation = 2131623941;
    public static final int itemlayout = 2131624093;
    public static final int last_msg = 2131624100;
    public static final int last_update_time = 2131624101;
    public static final int left = 2131623970;
    public static final int left_fragment_placeholder = 2131624067;
    public static final int line1 = 2131624167;
    public static final int line3 = 2131624171;
    /**
     * list (2131624177), list_container (2131624176), list_item (2131624006) and listMode
     * (2131623947) share a stem but lie far apart in value.
     */
    public static final int list = 2131624177;
    public static final int listMode = 2131623947;
    public static final int list_container = 2131624176;
    public static final int list_item = 2131624006;
    public static final int load_more_button = 2131624117;
    public static final int maas_common_toolbar = 2131624180;
    public static final int mark_read = 2131624198;
    public static final int media_actions = 2131624165;
    /**
     * message_editText (2131624105), messageStatus (2131624114) and message_framelayout
     * (2131624112) mix camel case and underscores, so the prefix alone does not tell them apart.
     * new_message_editText (2131624057) is a further distinct value.
     */
    public static final int message_editText = 2131624105;
    public static final int messageStatus = 2131624114;
    public static final int message_framelayout = 2131624112;
    public static final int message_layout = 2131624110;
    public static final int middle = 2131623985;
    public static final int mini = 2131623983;
    public static final int mirror = 2131623994;
    public static final int multiply = 2131623974;
    public static final int mycontacts_list_recycler_view = 2131624053;
    public static final int myselector = 2131624183;
    public static final int nav_divider_bottom = 2131624153;
    public static final int nav_divider_top = 2131624147;
    public static final int nav_drawer_lv = 2131624161;
    public static final int nav_folder_expanded_icon = 2131624150;
    public static final int nav_item_icon = 2131624148;
    public static final int nav_item_text = 2131624149;
    public static final int nav_message_count = 2131624152;
    public static final int navigation_calendar = 2131624156;
    public static final int navigation_chat = 2131624158;
    public static final int navigation_contact = 2131624157;
    public static final int navigation_drawer = 2131624066;
    public static final int navigation_email = 2131624155;
    public static final int navigation_header_container = 2131624120;
    public static final int navigation_launcher = 2131624154;
    public static final int network_error = 2131624088;
    public static final int never = 2131623991;
    public static final int new_conversation_fab = 2131624091;
    public static final int new_message_editText = 2131624057;
    public static final int new_message_send_button = 2131624058;
    public static final int no_contacts_message = 2131624054;
    public static final int no_contacts_text = 2131624050;
    public static final int no_conversation_text = 2131624092;
    public static final int none = 2131623952;
    public static final int normal = 2131623948;
    public static final int not_compliant_text = 2131624061;
    public static final int parallax = 2131623962;
    public static final int parentPanel = 2131624011;
    /**
     * The participant_ fields from participant_chatId to participant_status take 2131624129
     * through 2131624137, but not in declaration order. participant_item_layout is the lowest and
     * participant_status the highest, while participant_typing_message sits apart at 2131624104.
     */
    public static final int participant_chatId = 2131624136;
    public static final int participant_data = 2131624134;
    public static final int participant_image = 2131624131;
    public static final int participant_image_layout = 2131624130;
    public static final int participant_initial_image = 2131624132;
    public static final int participant_item_layout = 2131624129;
    public static final int participant_name = 2131624135;
    public static final int participant_presence = 2131624133;
    public static final int participant_status = 2131624137;
    public static final int participant_typing_message = 2131624104;
    public static final int pin = 2131623963;
    public static final int presence = 2131624084;
    public static final int progressMarker = 2131624115;
    public static final int progress_circular = 2131623942;
    public static final int progress_horizontal = 2131623943;
    public static final int progress_spinner = 2131624181;
    public static final int prompt_after_days_spinner = 2131624126;
    public static final int radio = 2131624025;
    public static final int repeat = 2131623995;
    public static final int retry = 2131624080;
    public static final int right = 2131623971;
    public static final int right_fragment_placeholder = 2131624068;
    public static final int root_linear_layout = 2131624059;
    public static final int screen = 2131623975;
    public static final int scroll = 2131623960;
    public static final int scrollIndicatorDown = 2131624019;
    public static final int scrollIndicatorUp = 2131624016;
    public static final int scrollView = 2131624017;
    public static final int scrollable = 2131623997;
    /**
     * search_bar, search_badge and search_button take 2131624034 to 2131624036. search_edit_text
     * (2131624047) and search_progress_bar (2131624048) lie past values used by submit_area,
     * select_dialog_listview and contact_search_layout, so the prefix does not mark a contiguous
     * span.
     */
    public static final int search_badge = 2131624035;
    public static final int search_bar = 2131624034;
    public static final int search_button = 2131624036;
    public static final int search_close_btn = 2131624041;
    public static final int search_edit_frame = 2131624037;
    public static final int search_edit_text = 2131624047;
    public static final int search_go_btn = 2131624043;
    public static final int search_mag_icon = 2131624038;
    public static final int search_plate = 2131624039;
    public static final int search_progress_bar = 2131624048;
    public static final int search_src_text = 2131624040;
    public static final int search_voice_btn = 2131624044;
    public static final int section_header = 2131624128;
    public static final int select_dialog_listview = 2131624045;
    public static final int send_text_button = 2131624106;
    /**
     * The camel-case sender fields (senderImage 2131624095, senderImageLayout 2131624094,
     * senderInitialImage 2131624096, senderName 2131624111) and the underscore ones
     * (sender_data_ll 2131624098, sender_names 2131624099) are all distinct values.
     */
    public static final int senderImage = 2131624095;
    public static final int senderImageLayout = 2131624094;
    public static final int senderInitialImage = 2131624096;
    public static final int senderName = 2131624111;
    public static final int sender_data_ll = 2131624098;
    public static final int sender_names = 2131624099;
    public static final int settings_fragment_placeholder = 2131624179;
    public static final int shadow_background = 2131624051;
    public static final int shortcut = 2131624024;
    public static final int showCustom = 2131623953;
    public static final int showHome = 2131623954;
    public static final int showTitle = 2131623955;
    public static final int sign_in_button = 2131624076;
    public static final int sign_in_message = 2131624071;
    public static final int snackbar_action = 2131624119;
    public static final int snackbar_text = 2131624118;
    public static final int snap = 2131623961;
    public static final int spacer = 2131624010;
    public static final int split_action_bar = 2131623944;
    /**
     * multiply, screen, src_atop, src_in and src_over hold the consecutive values 2131623974 to
     * 2131623978.
     */
    public static final int src_atop = 2131623976;
    public static final int src_in = 2131623977;
    public static final int src_over = 2131623978;
    public static final int start = 2131623972;
    public static final int status_bar_latest_event_content = 2131624164;
    public static final int status_selected_icon = 2131624151;
    public static final int submit_area = 2131624042;
    public static final int swipeContainer = 2131624055;
    public static final int switchWidget = 2131624178;
    public static final int tabMode = 2131623949;
    /**
     * text is 2131624172 and text2 is 2131624170, so the digit in a name says nothing about the
     * order of the values.
     */
    public static final int text = 2131624172;
    public static final int text2 = 2131624170;
    public static final int textSpacerNoButtons = 2131624018;
    public static final int tickMarkImage = 2131624097;
    public static final int time = 2131624168;
    /**
     * timeStamp (2131624108) is one above timeStampLayout (2131624107), while time (2131624168) is
     * unrelated by value.
     */
    public static final int timeStamp = 2131624108;
    public static final int timeStampLayout = 2131624107;
    public static final int title = 2131624008;
    public static final int title_template = 2131624013;
    public static final int top = 2131623973;
    public static final int topPanel = 2131624012;
    public static final int unread_conv_count = 2131624102;
    public static final int up = 2131623945;
    public static final int upgrade_msg = 2131624182;
    public static final int upgrade_msg_webview = 2131624125;
    public static final int useLogo = 2131623956;
    public static final int user_info_layout = 2131624159;
    public static final int view_offset_helper = 2131623946;
    public static final int withText = 2131623992;
    /**
     * The last field is not the highest. wrap_content is 2131623998, while mark_read, declared
     * earlier, holds the maximum of 2131624198.
     */
    public static final int wrap_content = 2131623998;

}
