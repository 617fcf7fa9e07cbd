package unnamed;

import android.os.Bundle;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

/**
 * Single-pane layout: the list and the conversation both go into fragment_placeholder.
 */
public class PhoneChatController extends ChatNavigationController {
    private static final String TAG = PhoneChatController.class.getSimpleName();

    public PhoneChatController(ChatActivity activity) {
        super(activity);
    }

    @Override
    protected void loadInitialFragments() {
        try {
            // load up the conversation list fragment
            ConversationListFragment conversationListFragment = (ConversationListFragment) fragmentManager
                    .a("ConversationListView");
            // Adds the list only if none exists, so recreating the activity doesn't stack a second
            // list fragment.
            if (conversationListFragment == null) {
                dj transaction = fragmentManager.a();
                conversationListFragment = new ConversationListFragment();
                transaction.a(ViewIds.fragment_placeholder, conversationListFragment,
                        "ConversationListView");
                transaction.a(4097);
                transaction.a();
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e,
                    "Exception while showing initial fragments");
        }
    }

    @Override
    public void onSelectionCleared() {
        try {
            ConversationFragment conversationFragment = (ConversationFragment) fragmentManager
                    .a("ConversationView");
            if (conversationFragment != null) {
                dj transaction = fragmentManager.a();
                transaction.a(conversationFragment);
                transaction.a();
                fragmentManager.c();
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e,
                    "Exception while removing conversation fragment");
        }
    }

    @Override
    public void onConversationOpened(long conversationRowId,
                                     String openingMessage, String typedMessage,
                                     String pathNotificationId) {
        try {
            // The id is stored first, so it stays set even if a later step fails and is only
            // logged.
            activity.setLocalConversationId(conversationRowId);
            ConversationFragment conversationFragment;
            conversationFragment = (ConversationFragment) fragmentManager
                    .a("ConversationView");
            // Drops any existing conversation first, so only one fragment carries the
            // "ConversationView" tag.
            if (conversationFragment != null) {
                dj transaction = fragmentManager.a();
                transaction.a(conversationFragment);
                transaction.a();
                fragmentManager.c();
            }
            conversationFragment = new ConversationFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("LocalConversationId",
                    conversationRowId);
            bundle.putString("sendMessage", openingMessage);
            bundle.putString("SEARCHED_STRING", pathNotificationId);
            conversationFragment.g(bundle);

            dj transaction = fragmentManager.a();
            transaction.a(ViewIds.fragment_placeholder, conversationFragment,
                    "ConversationView");
            transaction.a(4097);
            transaction.a((String) null);
            transaction.a();
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while loading conversation");
        }
    }

    /**
     * Stores the topic and icon on the activity, then shows them.
     */
    @Override
    public void onStatusChanged(String topic, int iconResource) {
        activity.setTopic(topic);
        activity.setPresenceIcon(iconResource);
        activity.showTopic(topic);
        activity.showPresenceIcon(iconResource);
    }
}
