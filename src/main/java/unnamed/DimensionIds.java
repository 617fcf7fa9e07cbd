/*
 * Holds named int constants whose values run from 2131361792 to 2131361930, each value used by
 * exactly one field, so other code can refer to these numbers by name instead of writing them out.
 * The class has only static final fields and no methods or mutable state, so there is no call
 * order to respect. Each field is a compile-time constant, so the Java compiler copies its value
 * into every class that reads it. A changed number here therefore reaches those classes only once
 * they are recompiled, and the constants can serve as switch case labels.
 */
package unnamed;

/**
 * Declared final, which only blocks subclassing; every member is static, so code reads the values
 * as DimensionIds.name and never needs an instance.
 */
public final class DimensionIds {
    /**
     * Declaration order is not value order: this first field holds 2131361805 while the next holds
     * 2131361793, so code must not assume that neighbouring names have neighbouring values.
     */
    public static final int abc_action_bar_content_inset_material = 2131361805;
    public static final int abc_action_bar_default_height_material = 2131361793;
    public static final int abc_action_bar_default_padding_end_material = 2131361806;
    public static final int abc_action_bar_default_padding_start_material = 2131361807;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131361820;
    public static final int abc_action_bar_overflow_padding_end_material = 2131361821;
    public static final int abc_action_bar_overflow_padding_start_material = 2131361822;
    public static final int abc_action_bar_progress_bar_size = 2131361794;
    public static final int abc_action_bar_stacked_max_height = 2131361823;
    public static final int abc_action_bar_stacked_tab_max_width = 2131361824;
    /**
     * From here on, fields outside the low run take 2131361825, 2131361826, 2131361827 and so on
     * upward in the order they are written, one step per field, up to 2131361930.
     */
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131361825;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131361826;
    public static final int abc_action_button_min_height_material = 2131361827;
    public static final int abc_action_button_min_width_material = 2131361828;
    public static final int abc_action_button_min_width_overflow_material = 2131361829;
    /**
     * 2131361792 is the lowest value in the class. The low run 2131361792 to 2131361824 is
     * scattered across fields of many name groups, including this one, the two toolbar text sizes,
     * the dialog sizes, several design_ entries and the login_ margins, instead of sitting
     * together in the listing.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131361792;
    public static final int abc_button_inset_horizontal_material = 2131361830;
    public static final int abc_button_inset_vertical_material = 2131361831;
    public static final int abc_button_padding_horizontal_material = 2131361832;
    public static final int abc_button_padding_vertical_material = 2131361833;
    /**
     * This name mixes camel case into the underscore style. Java field names are case-sensitive,
     * so a reference must match this spelling exactly.
     */
    public static final int abc_config_prefDialogWidth = 2131361797;
    public static final int abc_control_corner_material = 2131361834;
    public static final int abc_control_inset_material = 2131361835;
    public static final int abc_control_padding_material = 2131361836;
    public static final int abc_dialog_fixed_height_major = 2131361798;
    public static final int abc_dialog_fixed_height_minor = 2131361799;
    public static final int abc_dialog_fixed_width_major = 2131361800;
    public static final int abc_dialog_fixed_width_minor = 2131361801;
    public static final int abc_dialog_list_padding_vertical_material = 2131361837;
    public static final int abc_dialog_min_width_major = 2131361802;
    public static final int abc_dialog_min_width_minor = 2131361803;
    public static final int abc_dialog_padding_material = 2131361838;
    public static final int abc_dialog_padding_top_material = 2131361839;
    /**
     * abc_disabled_alpha_material_dark (2131361840) and disabled_alpha_material_dark further down
     * (2131361905) are separate constants. Both names compile, so choosing the wrong one yields a
     * different number with no error; the same holds for the _light pair.
     */
    public static final int abc_disabled_alpha_material_dark = 2131361840;
    public static final int abc_disabled_alpha_material_light = 2131361841;
    public static final int abc_dropdownitem_icon_width = 2131361842;
    public static final int abc_dropdownitem_text_padding_left = 2131361843;
    public static final int abc_dropdownitem_text_padding_right = 2131361844;
    public static final int abc_edit_text_inset_bottom_material = 2131361845;
    public static final int abc_edit_text_inset_horizontal_material = 2131361846;
    public static final int abc_edit_text_inset_top_material = 2131361847;
    public static final int abc_floating_window_z = 2131361848;
    public static final int abc_list_item_padding_horizontal_material = 2131361849;
    public static final int abc_panel_menu_list_width = 2131361850;
    public static final int abc_search_view_preferred_width = 2131361851;
    public static final int abc_search_view_text_min_width = 2131361804;
    public static final int abc_seekbar_track_background_height_material = 2131361852;
    public static final int abc_seekbar_track_progress_height_material = 2131361853;
    public static final int abc_select_dialog_padding_start_material = 2131361854;
    public static final int abc_switch_padding = 2131361817;
    /**
     * The text-size fields from body_1 to subhead take the consecutive values 2131361855 to
     * 2131361868 in declaration order. abc_text_size_title_material continues at 2131361869, but
     * the two _toolbar variants sit in the low run at 2131361795 and 2131361796.
     */
    public static final int abc_text_size_body_1_material = 2131361855;
    public static final int abc_text_size_body_2_material = 2131361856;
    public static final int abc_text_size_button_material = 2131361857;
    public static final int abc_text_size_caption_material = 2131361858;
    public static final int abc_text_size_display_1_material = 2131361859;
    public static final int abc_text_size_display_2_material = 2131361860;
    public static final int abc_text_size_display_3_material = 2131361861;
    public static final int abc_text_size_display_4_material = 2131361862;
    public static final int abc_text_size_headline_material = 2131361863;
    public static final int abc_text_size_large_material = 2131361864;
    public static final int abc_text_size_medium_material = 2131361865;
    public static final int abc_text_size_menu_material = 2131361866;
    public static final int abc_text_size_small_material = 2131361867;
    public static final int abc_text_size_subhead_material = 2131361868;
    public static final int abc_text_size_subtitle_material_toolbar = 2131361795;
    public static final int abc_text_size_title_material = 2131361869;
    public static final int abc_text_size_title_material_toolbar = 2131361796;
    /**
     * The conv_ and conversation_ fields occupy 2131361870 through 2131361884, one after another
     * in the order written.
     */
    public static final int conv_view_message_status_size = 2131361870;
    public static final int conversation_list_view_presence_icon_size = 2131361871;
    public static final int conversation_list_view_sender_image_size = 2131361872;
    public static final int conversation_list_view_unread_count_size = 2131361873;
    public static final int conversation_view_button_size = 2131361874;
    public static final int conversation_view_edittext_margin_bottom = 2131361875;
    public static final int conversation_view_edittext_margin_left = 2131361876;
    public static final int conversation_view_item_bottom_spacing = 2131361877;
    public static final int conversation_view_item_left_spacing = 2131361878;
    public static final int conversation_view_item_right_spacing = 2131361879;
    public static final int conversation_view_item_top_spacing = 2131361880;
    public static final int conversation_view_sender_name_text_size = 2131361881;
    public static final int conversation_view_separator_height = 2131361882;
    public static final int conversation_view_separator_margin = 2131361883;
    public static final int conversation_view_timestamp_separator_height = 2131361884;
    /**
     * Most design_ fields take values between 2131361885 and 2131361904.
     * design_navigation_padding_top_default (2131361818) and several snackbar and tab entries sit
     * instead in the low run, so the prefix does not mark one numeric span.
     */
    public static final int design_appbar_elevation = 2131361885;
    public static final int design_fab_border_width = 2131361886;
    public static final int design_fab_content_size = 2131361887;
    public static final int design_fab_elevation = 2131361888;
    public static final int design_fab_size_mini = 2131361889;
    public static final int design_fab_size_normal = 2131361890;
    public static final int design_fab_translation_z_pressed = 2131361891;
    public static final int design_navigation_elevation = 2131361892;
    public static final int design_navigation_icon_padding = 2131361893;
    public static final int design_navigation_icon_size = 2131361894;
    public static final int design_navigation_max_width = 2131361895;
    public static final int design_navigation_padding_bottom = 2131361896;
    public static final int design_navigation_padding_top_default = 2131361818;
    public static final int design_navigation_separator_vertical_padding = 2131361897;
    /**
     * Six snackbar constants take the low values 2131361808 to 2131361813.
     * design_snackbar_elevation, the two padding fields and the text size take 2131361898 to
     * 2131361901 instead, so entries sharing a prefix are not numerically adjacent.
     */
    public static final int design_snackbar_action_inline_max_width = 2131361808;
    public static final int design_snackbar_background_corner_radius = 2131361809;
    public static final int design_snackbar_elevation = 2131361898;
    public static final int design_snackbar_extra_spacing_horizontal = 2131361810;
    public static final int design_snackbar_max_width = 2131361811;
    public static final int design_snackbar_min_width = 2131361812;
    public static final int design_snackbar_padding_horizontal = 2131361899;
    public static final int design_snackbar_padding_vertical = 2131361900;
    public static final int design_snackbar_padding_vertical_2lines = 2131361813;
    public static final int design_snackbar_text_size = 2131361901;
    public static final int design_tab_max_width = 2131361902;
    public static final int design_tab_scrollable_min_width = 2131361814;
    public static final int design_tab_text_size = 2131361903;
    public static final int design_tab_text_size_2line = 2131361904;
    /**
     * These two are distinct from the abc_-prefixed alpha constants with otherwise identical
     * names. Their values, 2131361905 and 2131361906, are not those of the abc_ pair.
     */
    public static final int disabled_alpha_material_dark = 2131361905;
    public static final int disabled_alpha_material_light = 2131361906;
    public static final int divider_text_height = 2131361907;
    /**
     * force_upgrade_margin belongs to the low run at 2131361819, although by name it sits between
     * fields valued 2131361907 and 2131361908.
     */
    public static final int force_upgrade_margin = 2131361819;
    public static final int groups_activity_list_view_margin = 2131361908;
    public static final int highlight_alpha_material_colored = 2131361909;
    public static final int highlight_alpha_material_dark = 2131361910;
    public static final int highlight_alpha_material_light = 2131361911;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361912;
    /**
     * level_1 to level_5 happen to hold the consecutive values 2131361913 to 2131361917, but
     * nothing in the class enforces that spacing. Computing a level by adding an offset to
     * level_1_text_size relies on that accident.
     */
    public static final int level_1_text_size = 2131361913;
    public static final int level_2_text_size = 2131361914;
    public static final int level_3_text_size = 2131361915;
    public static final int level_4_text_size = 2131361916;
    public static final int level_5_text_size = 2131361917;
    /**
     * Both login_activity_ margins, 2131361815 and 2131361816, are in the low run, apart from the
     * surrounding values near 2131361918.
     */
    public static final int login_activity_divider_margin = 2131361815;
    public static final int login_activity_top_margin = 2131361816;
    public static final int max_width_conv_view_message = 2131361918;
    /**
     * The six nav_drawer_ fields take 2131361919 to 2131361924 in declaration order. Like the
     * other names, the mixed-case FAB parts must be spelled exactly as written.
     */
    public static final int nav_drawer_FAB_margin = 2131361919;
    public static final int nav_drawer_FAB_size = 2131361920;
    public static final int nav_drawer_header_item_icon_size = 2131361921;
    public static final int nav_drawer_header_item_padding = 2131361922;
    public static final int nav_drawer_item_icon_size = 2131361923;
    public static final int nav_drawer_left_right_padding = 2131361924;
    public static final int notification_large_icon_height = 2131361925;
    public static final int notification_large_icon_width = 2131361926;
    public static final int notification_subtext_size = 2131361927;
    public static final int presence_circle_border = 2131361928;
    public static final int presence_circle_size = 2131361929;
    /**
     * The name ends in 12, but the value is not computed from that number. This is simply the last
     * field and holds the highest value in the class, 2131361930.
     */
    public static final int text_size_12 = 2131361930;
}
