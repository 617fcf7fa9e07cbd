package unnamed;

/**
 * Describes the various type of chat secific settings
 * 
 *
 */
enum SettingType {

	/** Setting asks and requires a single choice from a set of options */
	TYPE_SINGLE_CHOICE;
}
