package unnamed;

/**
 * Holds the XML resource Ids.
 *
 */
public final class XmlIds {
	/**
	 * ID for app settings preferences XML
	 */
	public static final int settings_preferences = 2131034112;
}
