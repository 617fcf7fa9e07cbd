package unnamed;

/**
 * Holds the menu IDs for the application
 *
 */
public final class MenuIds {
	/**
	 * Context menu ID used across the application
	 */
	public final static int context_menu = 2131689475;
	/**
	 * Toolbar menu ID.
	 */
	public final static int toolbar_menu = 2131689479;
	/**
	 * Conversation list view contextual action menu.
	 */
	public final static int conversation_list_view_contextual_action_menu = 2131689478;
	/**
	 * Conversation list view menu items.
	 */
	public final static int conv_list_view_menu_items = 2131689476;
	/**
	 * Conversation view menu items
	 */
	public final static int conv_view_menu_items = 2131689477;
	/**
	 * Contacts menu items
	 */
	public final static int contacts_menu_items = 2131689474;
	/**
	 * Contact actions context menu.
	 */
	public final static int contact_actions_context_menu = 2131689472;
	/**
	 * Contacts search menu items.
	 */
	public final static int contact_search_menu_items = 2131689473;
}
