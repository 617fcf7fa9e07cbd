/*
 * Holds layout resource ids as integer constants; blocking_ui_layout is the one filled in at class
 * initialization rather than at compile time.
 */
package unnamed;

/**
 * Layout ids of the SDK resources.
 */
public final class LayoutIds {

	public static final int utils_spinner_layout = 0x7f030057;
	
	//Force Upgrade Layouts
	public static final int force_upgrade_activity_layout = 0x7f030033;
	public static final int blocking_ui_layout;

	// assigned here so that the value is not inlined as a constant
	static {
		blocking_ui_layout = 0x7f03001d;
	}
}
