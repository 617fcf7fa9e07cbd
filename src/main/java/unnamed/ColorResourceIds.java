/*
 * Maps color resource names to integer resource ids as compile-time constants with no behavior.
 * The 123 fields take every value from 0x7f0d0000 to 0x7f0d007a exactly once, so no two names
 * share an id and none in that span is left out. In each _light and _dark pair the dark id is one
 * below the light id, as with background_material_dark 0x7f0d0016 and background_material_light
 * 0x7f0d0017.
 */
package unnamed;

/**
 * Color resource Ids
 *
 */

public final class ColorResourceIds { 
	/**
	 * Declaration order does not follow the values: buttery_progress_bar_color is 0x7f0d001e, yet
	 * the next field is 0x7f0d002f and the one after it 0x7f0d002c, so look entries up by name,
	 * not by position.
	 */
	public static final int buttery_progress_bar_color = 0x7f0d001e;
	public static final int default_ab_background = 0x7f0d002f;
	public static final int connection_error_banner = 0x7f0d002c;
	public static final int edittext_border_color = 0x7f0d003d;
	/**
	 * The default background id 0x7f0d0027 sits between the dark text states at 0x7f0d0023 to
	 * 0x7f0d0026 and the light ones at 0x7f0d0028 to 0x7f0d002b.
	 */
	public static final int common_signin_btn_default_background = 0x7f0d0027;
	/**
	 * The seven design_fab shadow and stroke ids fill 0x7f0d0030 through 0x7f0d0036. They are
	 * followed directly by the snackbar background at 0x7f0d0037 and the text-input error color at
	 * 0x7f0d0038.
	 */
	public static final int design_fab_stroke_top_inner_color = 0x7f0d0035;
	public static final int design_fab_stroke_end_inner_color = 0x7f0d0033;
	public static final int design_fab_stroke_top_outer_color = 0x7f0d0036;
	public static final int design_snackbar_background_color = 0x7f0d0037;
	public static final int design_fab_shadow_end_color = 0x7f0d0030;
	public static final int design_fab_shadow_mid_color = 0x7f0d0031;
	public static final int design_fab_shadow_start_color = 0x7f0d0032;
	public static final int design_textinput_error_color = 0x7f0d0038;
	public static final int design_fab_stroke_end_outer_color = 0x7f0d0034;
	/**
	 * The three abc_search_url_text state entries are consecutive at 0x7f0d000d to 0x7f0d000f,
	 * while the plain abc_search_url_text further down is far away at 0x7f0d0074.
	 */
	public static final int abc_search_url_text_normal = 0x7f0d000d;
	public static final int abc_search_url_text_pressed = 0x7f0d000e;
	public static final int abc_search_url_text_selected = 0x7f0d000f;
	public static final int abc_input_method_navigation_guard = 0x7f0d000c;
	public static final int common_signin_btn_light_text_pressed = 0x7f0d002b;
	public static final int common_signin_btn_light_text_focused = 0x7f0d002a;
	public static final int common_signin_btn_light_text_disabled = 0x7f0d0029;
	public static final int common_signin_btn_light_text_default = 0x7f0d0028;
	public static final int common_signin_btn_dark_text_pressed = 0x7f0d0026;
	public static final int common_signin_btn_dark_text_focused = 0x7f0d0025;
	public static final int common_signin_btn_dark_text_disabled = 0x7f0d0024;
	public static final int common_signin_btn_dark_text_default = 0x7f0d0023;
	/**
	 * These two common_signin_btn_text ids, 0x7f0d0077 and 0x7f0d0078, lie well apart from the
	 * other common_signin_btn entries.
	 */
	public static final int common_signin_btn_text_light = 0x7f0d0078;
	public static final int common_signin_btn_text_dark = 0x7f0d0077;
	public static final int switch_thumb_material_light = 0x7f0d007a;
	public static final int switch_thumb_material_dark = 0x7f0d0079;
	public static final int common_action_bar_splitter = 0x7f0d0022;
	public static final int button_pressed_color = 0x7f0d0021;
	public static final int button_material_light = 0x7f0d0020;
	public static final int button_material_dark = 0x7f0d001f;
	public static final int abc_search_url_text = 0x7f0d0074;
	public static final int abc_secondary_text_material_light = 0x7f0d0076;
	public static final int abc_secondary_text_material_dark = 0x7f0d0075;
	public static final int abc_primary_text_material_light = 0x7f0d0073;
	public static final int abc_primary_text_material_dark = 0x7f0d0072;
	public static final int abc_primary_text_disable_only_material_light = 0x7f0d0071;
	public static final int abc_primary_text_disable_only_material_dark = 0x7f0d0070;
	public static final int abc_color_highlight_material = 0x7f0d006f;
	public static final int abc_background_cache_hint_selector_material_light = 0x7f0d006e;
	public static final int abc_background_cache_hint_selector_material_dark = 0x7f0d006d;
	/**
	 * Each light and dark pair in this run keeps the dark id one below the light one, whichever is
	 * declared first; for example, ripple_material_dark is 0x7f0d0061 and ripple_material_light is
	 * 0x7f0d0062.
	 */
	public static final int foreground_material_light = 0x7f0d003f;
	public static final int foreground_material_dark = 0x7f0d003e;
	public static final int ripple_material_light = 0x7f0d0062;
	public static final int ripple_material_dark = 0x7f0d0061;
	public static final int switch_thumb_normal_material_dark = 0x7f0d006a;
	public static final int switch_thumb_normal_material_light = 0x7f0d006b;
	public static final int switch_thumb_disabled_material_dark = 0x7f0d0068;
	public static final int switch_thumb_disabled_material_light = 0x7f0d0069;
	public static final int hint_foreground_material_light = 0x7f0d0043;
	public static final int hint_foreground_material_dark = 0x7f0d0042;
	public static final int bright_foreground_material_light = 0x7f0d001d;
	public static final int bright_foreground_material_dark = 0x7f0d001c;
	public static final int bright_foreground_inverse_material_dark = 0x7f0d001a;
	public static final int bright_foreground_inverse_material_light = 0x7f0d001b;
	public static final int bright_foreground_disabled_material_light = 0x7f0d0019;
	public static final int bright_foreground_disabled_material_dark = 0x7f0d0018;
	public static final int secondary_text_disabled_material_light = 0x7f0d0066;
	public static final int secondary_text_disabled_material_dark = 0x7f0d0065;
	public static final int dim_foreground_disabled_material_light = 0x7f0d003a;
	public static final int dim_foreground_disabled_material_dark = 0x7f0d0039;
	public static final int primary_text_disabled_material_light = 0x7f0d0060;
	public static final int primary_text_disabled_material_dark = 0x7f0d005f;
	public static final int secondary_text_default_material_dark = 0x7f0d0063;
	public static final int secondary_text_default_material_light = 0x7f0d0064;
	public static final int primary_text_default_material_dark = 0x7f0d005d;
	public static final int primary_text_default_material_light = 0x7f0d005e;
	public static final int primary_dark_material_light = 0x7f0d005a;
	public static final int primary_dark_material_dark = 0x7f0d0059;
	public static final int primary_material_light = 0x7f0d005c;
	public static final int primary_material_dark = 0x7f0d005b;
	public static final int background_material_light = 0x7f0d0017;
	public static final int background_material_dark = 0x7f0d0016;
	public static final int background_floating_material_light = 0x7f0d0015;
	public static final int background_floating_material_dark = 0x7f0d0014;
	public static final int accent_material_light = 0x7f0d0011;
	public static final int accent_material_dark = 0x7f0d0010;
	public static final int highlighted_text_material_light = 0x7f0d0041;
	public static final int highlighted_text_material_dark = 0x7f0d0040;
	public static final int dim_foreground_material_light = 0x7f0d003c;
	public static final int dim_foreground_material_dark = 0x7f0d003b;
	/**
	 * The eight initials_background ids are consecutive, so the n-th is 0x7f0d0043 plus n:
	 * initials_background_5 is 0x7f0d0043 + 5 = 0x7f0d0048.
	 */
	public static final int initials_background_1 = 0x7f0d0044;
	public static final int initials_background_2 = 0x7f0d0045;
	public static final int initials_background_3 = 0x7f0d0046;
	public static final int initials_background_4 = 0x7f0d0047;
	public static final int initials_background_5 = 0x7f0d0048;
	public static final int initials_background_6 = 0x7f0d0049;
	public static final int initials_background_7 = 0x7f0d004a;
	public static final int initials_background_8 = 0x7f0d004b;
	/**
	 * The twelve material_ palette ids run without gaps from 0x7f0d004c to 0x7f0d0057, and
	 * preference_fallback_accent_color takes the next value, 0x7f0d0058.
	 */
	public static final int material_blue_grey_800 = 0x7f0d004c;
	public static final int material_blue_grey_900 = 0x7f0d004d;
	public static final int material_blue_grey_950 = 0x7f0d004e;
	public static final int material_deep_teal_200 = 0x7f0d004f;
	public static final int material_deep_teal_500 = 0x7f0d0050;
	public static final int material_grey_100 = 0x7f0d0051;
	public static final int material_grey_300 = 0x7f0d0052;
	public static final int material_grey_50 = 0x7f0d0053;
	public static final int material_grey_600 = 0x7f0d0054;
	public static final int material_grey_800 = 0x7f0d0055;
	public static final int material_grey_850 = 0x7f0d0056;
	public static final int material_grey_900 = 0x7f0d0057;
	public static final int preference_fallback_accent_color = 0x7f0d0058;
	public static final int universal_holo_blue = 0x7f0d006c;
	public static final int swipe_to_refresh_text_color = 0x7f0d0067;
	/**
	 * contact_initials_color at 0x7f0d002d and conversation_list_view_separator at 0x7f0d002e
	 * directly follow connection_error_banner at 0x7f0d002c.
	 */
	public static final int contact_initials_color = 0x7f0d002d;
	public static final int conversation_list_view_separator = 0x7f0d002e;

	/**
	 * The upper-case names here and in the next block hold the twelve lowest ids, 0x7f0d0000 to
	 * 0x7f0d000b, with no gap between them.
	 */
	public static final int COLOR_BLUE = 0x7f0d0002;
	public static final int COLOR_PRIMARY_DARK = 0x7f0d0004;
	public static final int PALE_GREY = 0x7f0d000a;
	public static final int PALE_DARK_GREY = 0x7f0d0009;
	public static final int LIGHT_PALE_GREY = 0x7f0d0008;

	public static final int COLOR_ACCENT = 0x7f0d0001;
	/**
	 * The two action_mode_selected entries sit among the upper-case names but take 0x7f0d0012 and
	 * 0x7f0d0013, right after accent_material_light.
	 */
	public static final int action_mode_selected_toolbar = 0x7f0d0013;
	public static final int action_mode_selected_item = 0x7f0d0012;
	public static final int GREY = 0x7f0d0006;
	public static final int LIGHT_GREY = 0x7f0d0007;
	public static final int WHITE = 0x7f0d000b;
	public static final int BLACK = 0x7f0d0000;
	public static final int COLOR_PRIMARY = 0x7f0d0003;
	public static final int DARK_GREY = 0x7f0d0005;

}
