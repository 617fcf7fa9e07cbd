package unnamed;

import android.content.UriMatcher;

import java.util.Arrays;

/**
 * Initializes the URI matcher with all the valid URIs defined by the Secure Chat content provider.
 *
 */
public class ChatUriMatcher {

	/**
	 * Matches the URIs defined by the Secure Chat content provider to their codes.
	 * 
	 */
	public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// A path segment '#' accepts digits only and '*' any one segment; a URI matching no
		// pattern gives NO_MATCH (-1). Codes are not in path order, so look a code up here rather
		// than count entries.
		uriMatcher.addURI("com.example.securechat.provider", "UserAccount", 1);
		uriMatcher.addURI("com.example.securechat.provider", "LyncApplication", 2);
		uriMatcher.addURI("com.example.securechat.provider", "LyncApplication/*", 3);
		uriMatcher.addURI("com.example.securechat.provider", "Conversation", 4);
		uriMatcher.addURI("com.example.securechat.provider", "Conversation/#", 5);
		uriMatcher.addURI("com.example.securechat.provider", "LyncServerConversation", 6);
		uriMatcher.addURI("com.example.securechat.provider",
				"LyncServerConversation/conversationId/#", 24);
		uriMatcher.addURI("com.example.securechat.provider", "LyncServerConversation/*", 7);
		uriMatcher.addURI("com.example.securechat.provider", "Message", 8);
		uriMatcher.addURI("com.example.securechat.provider", "Message/conversationId/#", 9);
		uriMatcher.addURI("com.example.securechat.provider", "Message/#", 19);
		uriMatcher.addURI("com.example.securechat.provider", "Message/serverId/*", 22);
		uriMatcher.addURI("com.example.securechat.provider", "ConversationParticipant", 10);
		uriMatcher.addURI("com.example.securechat.provider",
				"ConversationParticipant/conversationId/#", 11);
		uriMatcher.addURI("com.example.securechat.provider", "Contact", 12);
		uriMatcher.addURI("com.example.securechat.provider", "Groups", 30);
		uriMatcher.addURI("com.example.securechat.provider", "ContactGroup", 32);
		uriMatcher.addURI("com.example.securechat.provider", "Contact/presence", 29);
		uriMatcher.addURI("com.example.securechat.provider", "Contact/*", 13);
		uriMatcher.addURI("com.example.securechat.provider", "Groups/*", 31);
		uriMatcher.addURI("com.example.securechat.provider", "conversationListViewItemData", 14);
		uriMatcher.addURI("com.example.securechat.provider", "conversationListViewItemData/search/*",
				25);
		uriMatcher.addURI("com.example.securechat.provider", "UserAccount/presence", 15);
		uriMatcher.addURI("com.example.securechat.provider", "conversationViewItemData/#/*", 21);
		uriMatcher.addURI("com.example.securechat.provider",
				"groupConversationParticipantViewItemData/#", 27);
		uriMatcher.addURI("com.example.securechat.provider", "GroupContactsHeaderItemColumns", 33);
		uriMatcher.addURI("com.example.securechat.provider", "OutgoingMessage", 16);
		uriMatcher.addURI("com.example.securechat.provider", "OutgoingMessage/#", 17);
		uriMatcher.addURI("com.example.securechat.provider", "OutgoingMessage/conversationId/*", 18);
		uriMatcher.addURI("com.example.securechat.provider", "SearchResults", 20);
		uriMatcher.addURI("com.example.securechat.provider", "SearchResults/*", 23);
		uriMatcher.addURI("com.example.securechat.provider", "MaasUserProfile", 26);
		uriMatcher.addURI("com.example.securechat.provider", "ChatCertStore", 28);
		// Shares code 12 with the Contact path, so the code alone cannot tell the two apart.
		uriMatcher.addURI("com.example.securechat.provider", "presence", 12);
		uriMatcher.addURI("com.example.securechat.provider", "LyncConversationLogs", 34);
	}

	/**
	 * Append the given string to the array of strings.
	 * <p>
	 * A new string array is created, containing elements of original array also. 
	 * <p> Note: The original array (if not null) is <b>not modified</b>
	 * 
	 * @param array The original array of Strings.
	 * @param string The string to append
	 * 
	 * @return The newly created array with the appended String value. 
	 */
	public static String[] appendToArray(String array[], String string) {
		String newArray[];
		// Example: {"a", "b"} plus "c" gives {"a", "b", "c"}; a null array gives a one-element
		// array. A null string is stored as it is.
		if (array == null) {
			newArray = new String[] { string};
		} else {
			newArray = Arrays.copyOf(array, array.length + 1);
			newArray[newArray.length - 1] = string;
		}

		return newArray;
	}

	/**
	 * Append the given selection with AND(s). If first selection then no need to append AND
	 * appended. For example
	 * <p>
	 * selection = 'a=1' 
	 * newSelection = 'b=2'
	 * <p>
	 * This method returns '(a=1) AND (b=2)'
	 * @param selection Original selection
	 * @param newSelection New selection to append
	 * @return Appended  selection
	 */
	public static String appendSelection(String selection, String newSelection) {
		// In case is a list of sub queries then lets append it with an AND
		if (selection != null) {
			// Both parts are wrapped: 'a=1' and 'b=2 OR c=3' give '(a=1) AND (b=2 OR c=3)'.
			// An empty but non-null selection is still combined with the AND.
			selection = "(" + selection + ") AND (" + newSelection + ")";
		} else {
			selection = newSelection;
		}
		return selection;
	}

}
