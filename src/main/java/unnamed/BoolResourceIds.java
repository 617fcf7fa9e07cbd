/*
 * Holds integer ids for boolean resources as compile-time constants with no behavior; the nine
 * fields take each value from 0x7f090000 to 0x7f090008 exactly once.
 */
package unnamed;

/**
 * Bool Resource ids
 *
 */

public final class BoolResourceIds { 
	public static final int abc_allow_stacked_button_bar = 0x7f090000;
	public static final int abc_action_bar_embed_tabs_pre_jb = 0x7f090001;
	public static final int abc_config_allowActionMenuItemTextWithIcon = 0x7f090002;
	public static final int abc_action_bar_embed_tabs = 0x7f090003;
	public static final int is_two_pane = 0x7f090004;
	public static final int abc_action_bar_expanded_action_views_exclusive = 0x7f090005;
	public static final int abc_config_actionMenuItemAllCaps = 0x7f090006;
	public static final int abc_config_closeDialogWhenTouchOutside = 0x7f090007;
	public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 0x7f090008;
}
