/*
 * Contract for the chat-server operations the app uses: authentication, app and session setup,
 * sign-out, contacts and groups, presence, conversations, messages, typing state and push
 * handling. Eleven of the twenty operations take a retryCount alongside their inputs.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Offers chat data as preformatted bundles
 */
public interface ChatDataProvider {

	/**
	 * Each chat server call here returns its result as a Bundle, unless its type says otherwise.
	 */
	Bundle searchContacts(String namePhrase);

	Bundle handlePush(Bundle extras);

	Bundle setupCurrentSession(int retryCount);

	Bundle addContactToGroup(String chatUserId, String chatGroupId, String isPartner, int retryCount);

	String subscribePresence(String remotePartyId, String subHref, int retryCount);

	Bundle fetchGroupContacts(String groupContactsHref, String chatGroupId, int retryCount);

	Bundle signOut();

	/**
	 * Identifies the message by its numeric local id rather than by its content.
	 */
	String sendMessage(long messageId, int retryCount);

	public Bundle fetchMyGroups(int retryCount);

	public Bundle fetchMyContacts(int retryCount);

	Bundle setupAppSession();

	/**
	 * Takes a content Uri, a string and two string lists, and answers with a list of strings
	 * rather than a Bundle.
	 */
	List<String> subscribeConversationsPresence(Uri contentUri, String arg1,
			List<String> arg2, List<String> arg3, int retryCount);

	Bundle sanitizeLocalConversation(long conversationId);

	Bundle startNewConversation(String userId, String realName);

	Bundle authenticate(AccountDetails accountDetails);

	Bundle updatePresence(String presence);

	Bundle fetchContactsPresence(List<String> chatUserIds);

	Bundle removeContactFromGroup(String memberKey, String groupKey, int retryCount);

	Bundle removeContact(String chatKey, int retryCount);

	Bundle setStartTyping(String key, int retryCount);
}
