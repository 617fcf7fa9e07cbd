/*
 * Mirrors R.drawable ids under the same names, so code can refer to DrawableIds; each new drawable
 * the code uses needs a line here.
 */
package unnamed;

/**
 * Drawable ids, taken from the generated R.
 */
public final class DrawableIds {
	/**
	 * Chat message bubble backgrounds, one for incoming messages and one for outgoing messages.
	 */
	public static final int chat_bubble_incoming = R.drawable.chat_bubble_incoming;
	public static final int chat_bubble_outgoing = R.drawable.chat_bubble_outgoing;
	public static final int check_mark = R.drawable.check_mark;
	public static final int cursor = R.drawable.cursor;
	/**
	 * The two icons of a password field's visibility toggle.
	 */
	public static final int hide_password = R.drawable.hide_password;
	/**
	 * Presence state icons: away, busy, offline and online.
	 */
	public static final int ic_away = R.drawable.ic_away;
	public static final int ic_busy = R.drawable.ic_busy;
	public static final int ic_chat_app_launcher = R.drawable.ic_chat_app_launcher;
	public static final int ic_chatapp_drawer = R.drawable.ic_chatapp_drawer;
	public static final int ic_group_chat = R.drawable.ic_group_chat;
	public static final int ic_message_send_error = R.drawable.ic_message_send_error;
	public static final int ic_offline = R.drawable.ic_offline;
	public static final int ic_online = R.drawable.ic_online;
	/**
	 * The send-image button in its enabled and disabled forms.
	 */
	public static final int ic_send_image = R.drawable.ic_send_image;
	public static final int ic_send_image_disable = R.drawable.ic_send_image_disable;
	public static final int show_password = R.drawable.show_password;
}
