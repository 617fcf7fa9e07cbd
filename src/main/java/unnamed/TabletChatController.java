/*
 * Two-pane navigation with the list in the left container and the open conversation in the right
 * one. Opening a conversation removes any existing conversation fragment and adds a fresh one on
 * the right without a back-stack entry, so the list stays visible. Its arguments include the typed
 * text, which the base class passes from saved state on recreation. Clearing the selection only
 * removes the conversation fragment.
 */
package unnamed;

import android.support.v4.app.FragmentTransaction;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

public class TabletChatController extends ChatNavigationController {
    private static final String TAG = TabletChatController.class.getSimpleName();

    public TabletChatController(ChatActivity activity) {
        super(activity);
    }

    @Override
    protected void loadInitialFragments() {
        try {
            // load up the conversation list fragment
            ConversationListFragment conversationListFragment = (ConversationListFragment) fragmentManager
                    .findFragmentByTag("ConversationListView");
            // The list is added only when absent, so restored fragments are not duplicated after
            // recreation.
            if (conversationListFragment == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                conversationListFragment = new ConversationListFragment();
                transaction.add(ViewIds.left_fragment_placeholder, conversationListFragment,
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
    public void onConversationOpened(long conversationRowId,
                                     String openingMessage, String typedMessage,
                                     String pathNotificationId) {
        try {
            activity.setLocalConversationId(conversationRowId);
            ChatSettings conversationFragment = (ChatSettings) fragmentManager
                    .findFragmentByTag("ConversationView");
            // The old fragment is removed in an earlier commit, so the "ConversationView" tag
            // lookup later finds only the new fragment.
            if (conversationFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(conversationFragment);
                transaction.commit();
            }

            conversationFragment = new ChatSettings();
            Bundle bundle = new Bundle();
            bundle.putLong("LocalConversationId",
                    conversationRowId);
            bundle.putString("sendMessage", openingMessage);
            // This text is restored when restoreState reopens the conversation in two-pane mode.
            bundle.putString("typedtextmessage",
                    typedMessage);
            bundle.putString("SEARCHED_STRING", pathNotificationId);
            conversationFragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment is added rather than used to replace the container content, and it gets
            // no back-stack entry, so the left list is untouched and no pop undoes this.
            transaction.add(ViewIds.right_fragment_placeholder, conversationFragment,
                    "ConversationView");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while loading conversation");
        }
    }

    @Override
    public void onStatusChanged(String topic, int iconResource) {
        activity.setTopic(topic);
        activity.setPresenceIcon(iconResource);
        // Before the title and up navigation are set, the toolbar is reinstalled as the support
        // action bar on every status change.
        Toolbar toolbar = (Toolbar) activity.findViewById(ViewIds.maas_common_toolbar);
        activity.setSupportActionBar(toolbar);
        activity.setTitleText(topic);
        activity.setUpNavigation(iconResource);
    }

    /**
     * There is no popBackStack here because onConversationOpened records no back-stack entry in
     * this layout.
     */
    @Override
    public void onSelectionCleared() {
        try {
            ChatSettings conversationFragment = (ChatSettings) fragmentManager
                    .findFragmentByTag("ConversationView");
            if (conversationFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(conversationFragment);
                transaction.commit();
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e,
                    "Exception while removing conversation view");
        }
    }

}
