package unnamed;

import android.net.Uri;

import java.util.Set;

/**
 * This interface has methods to query, delete and refresh local
 * conversation objects
 */

public interface ConversationStore {
	/**
	 * 
	 * @return a set of all conversations
	 */
	public Set<LocalConversation> getConversations();

	/**
	 * Remove all entries
	 */
	public void clearAll();

	/**
	 * Remove individual thread
	 * 
	 * @param id
	 */
	public void removeThread(long id);

	/**
	 * Remove multiple threads
	 * 
	 * @param ids
	 */
	public void removeThreads(long[] ids);

	/**
	 * Refresh and repopulate the contents
	 */
	public void refresh();

	/**
	 * Notify that the contents changed
	 */
	public void notifyChanged();

	/**
	 * 
	 * @return content uri to register observer with
	 */
	public Uri getContentUri();

	/**
	 * 
	 * @return true once the chat app is set up on the server
	 */
	public boolean isConfigured();
}
