package unnamed;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;

/**
 * Factory class to create implementations for ChatRegistry.
 */
public class ChatUiHelperFactory {

    private final static String logTag = ChatUiHelperFactory.class.getSimpleName();

    /**
     * Gets the ui handler for corresponding chat server.
     *
     * @return ChatRegistry implementation according to chat server type.
     */
    public static ChatRegistry createUiHelper() {
        ChatRegistry helper = null;
        try {
            // Only "LYNC_2013" yields an implementation. Any other type, a null type, or an
            // exception from the policy lookup returns null, so callers must null-check.
            String serverType = MaaS360AppPolicy.getChatPolicy().getChatServerType();
            // With the literal on the left, a null serverType compares false instead of throwing.
            if ("LYNC_2013".equals(serverType)) {
                helper = new NavigationDrawerHelper();
            } else {
                FileLogger.debug(logTag, "Invalid chat client passed for UI helpers : " + serverType);
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception occurred while getting ui helper");
        }

        return helper;
    }

}
