package unnamed;

/**
 * String ids of the SDK resources.
 */
public final class StringIds {

	// Strings related to playstore
	public static final int playstore_not_available = 0x7f060082;

	//Force-upgrade strings
	public static final int default_message;
	public static final int upgrade = 0x7f0600a2;
	public static final int not_now = 0x7f06007c;
	public static final int swipe_down_to_refresh = 0x7f060096;
	public static final int upgrade_app_text = 0x7f0600a3;
	public static final int block_app_to_upgrade = 0x7f060039;
	public static final int ok = 0x7f0600aa;
	public static final int force_upgrade_heading = 0x7f060065;

	public static final int authentication_failed;
	public static final int blocked_message;
	public static final int incorrect_agent_version;
	public static final int market_app_not_found;
	public static final int shared_user_not_signed_message;

	// assigned here so that the values are not inlined as constants
	static {
		authentication_failed = 0x7f0600a5;
		blocked_message = 0x7f0600a6;
		default_message = 0x7f0600a7;
		incorrect_agent_version = 0x7f0600a8;
		market_app_not_found = 0x7f0600a9;
		shared_user_not_signed_message = 0x7f0600ab;
	}
}
