/*
 * Lists view id constants. btn_ok and not_compliant_text are blank finals filled by the static
 * block, so other classes read them at run time, while the rest can be copied into callers as
 * compile-time constants.
 */
package unnamed;

/**
 * View ids of the SDK resources.
 */
public final class ResourceIds {

	public static final int root_linear_layout = 0x7f0e007b;
	public static final int not_compliant_text;
	public static final int btn_ok;
	public static final int btn_holder = 0x7f0e007c;
	public static final int horizontal_separator = 0x7f0e007e;

	//Force Upgrade Feature
	public static final int prompt_after_days_spinner = 0x7f0e00be;
	public static final int go_to_playstore_link = 0x7f0e00bf;
	public static final int upgrade_msg_webview = 0x7f0e00bd;
	public static final int upgrade_msg = 0x7f0e00f6;

	// assigned here so that the values are not inlined as constants
	static {
		btn_ok = 0x7f0e007f;
		not_compliant_text = 0x7f0e007d;
	}
}
