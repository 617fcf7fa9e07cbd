/*
 * Single-pane navigation in which the list and the open conversation share one placeholder
 * container. Opening a conversation removes any conversation already shown, then replaces the
 * container content with a new conversation fragment and records it on the back stack. Clearing
 * the selection removes the conversation fragment and pops the back stack. Status changes set the
 * topic, presence icon, title and up navigation on the activity.
 */
package unnamed;

import android.support.v4.app.FragmentTransaction;

import android.os.Bundle;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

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
                    .findFragmentByTag("ConversationListView");
            // The list is added only when absent, so a recreated activity whose fragments were
            // restored does not get a second list.
            if (conversationListFragment == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                conversationListFragment = new ConversationListFragment();
                transaction.add(ViewIds.fragment_placeholder, conversationListFragment,
                        "ConversationListView");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e,
                    "Exception while showing initial fragments");
        }
    }

    @Override
    public void onSelectionCleared() {
        try {
            ChatSettings conversationFragment = (ChatSettings) fragmentManager
                    .findFragmentByTag("ConversationView");
            if (conversationFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(conversationFragment);
                transaction.commit();
                // popBackStack is asynchronous. It reverses the replace recorded in
                // onConversationOpened, which brings the list fragment back.
                fragmentManager.popBackStack();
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
            // The activity records the id before the fragment is built, so it stays set even if
            // later steps throw.
            activity.setLocalConversationId(conversationRowId);
            ChatSettings conversationFragment;
            conversationFragment = (ChatSettings) fragmentManager
                    .findFragmentByTag("ConversationView");
            // Removing and popping the old conversation first means the "ConversationView" tag
            // ends up on only the new fragment.
            if (conversationFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(conversationFragment);
                transaction.commit();
                fragmentManager.popBackStack();
            }
            conversationFragment = new ChatSettings();
            Bundle bundle = new Bundle();
            bundle.putLong("LocalConversationId",
                    conversationRowId);
            bundle.putString("sendMessage", openingMessage);
            // The "SEARCHED_STRING" key carries the pathNotificationId argument.
            bundle.putString("SEARCHED_STRING", pathNotificationId);
            conversationFragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.fragment_placeholder, conversationFragment,
                    "ConversationView");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The back-stack entry lets a pop undo this replace and bring back the list fragment.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while loading conversation");
        }
    }

    /**
     * Unlike the tablet version, this keeps the current support action bar and does not reinstall
     * the toolbar.
     */
    @Override
    public void onStatusChanged(String topic, int iconResource) {
        activity.setTopic(topic);
        activity.setPresenceIcon(iconResource);
        activity.setTitleText(topic);
        activity.setUpNavigation(iconResource);
    }
}
