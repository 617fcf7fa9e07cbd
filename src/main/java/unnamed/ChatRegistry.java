/*
 * Contract for a reloadable, closable list of chat entries that resolves chat user ids to ids and
 * names.
 */
package unnamed;

import java.util.List;

/**
 * Registry of chat entries
 */
public interface ChatRegistry {
	List<ChatItem> getEntries();

	void close();

	String resolveId(final String chatUserId);

	String resolveName(final String chatUserId);

	void reload();
}
