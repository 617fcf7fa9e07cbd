package unnamed;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;

/**
 * Factory class to create implementations for ChatDataProvider.
 */
public class ChatNetworkHelperFactory {

    private final static String logTag = ChatNetworkHelperFactory.class.getSimpleName();

    /**
     * Gets the network handler for corresponding chat server.
     *
     * @return ChatDataProvider implementation according to chat server type.
     */
    public static ChatDataProvider createNetworkHelper() {

        ChatDataProvider dataProvider = null;
        try {

            // Only "LYNC_2013" yields an implementation. Any other type, a null type, or an
            // exception from the policy lookup returns null, so callers must null-check.
            String serverType = MaaS360AppPolicy.getChatPolicy().getChatServerType();
            // With the literal on the left, a null serverType compares false instead of throwing.
            if ("LYNC_2013".equals(serverType)) {
                dataProvider = new LyncChatManager();
            } else {
                FileLogger.debug(logTag, "Invalid chat client passed for network helpers : " + serverType);
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception occurred while getting network helper");
        }

        return dataProvider;
    }
}
