package unnamed;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;

/**
 * Factory class to create implementations for ConversationStore.
 */
public class ChatDatabaseHelperFactory {

    private final static String logTag = ChatDatabaseHelperFactory.class.getSimpleName();

    /**
     * Gets the database helper for corresponding chat server.
     *
     * @return ConversationStore implementation according to chat server type.
     */
    public static ConversationStore createDatabaseHelper() {

        ConversationStore dbHelper = null;
        try {
            // Only "LYNC_2013" yields an implementation. Any other type, a null type, or an
            // exception from the policy lookup returns null, so callers must null-check.
            String serverType = MaaS360AppPolicy.getChatPolicy().getChatServerType();
            // With the literal on the left, a null serverType compares false instead of throwing.
            if ("LYNC_2013".equals(serverType)) {
                dbHelper = new ChatDataManager();
            } else {
                FileLogger.debug(logTag, "Invalid chat client passed for database helpers : " + serverType);
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception occurred while getting database helper");
        }

        return dbHelper;
    }

}
