/*
 * Shared base for the phone and tablet navigation. It holds the activity, its fragment manager and
 * the drawer layout and toggle, and it routes conversation list events. On create or recreate it
 * adds the navigation drawer fragment and wires the toolbar toggle, then lets the subclass add the
 * list fragment. On recreate it also reopens a saved conversation in two-pane mode and restores
 * the topic and presence icon. Fragments are found by the tags "ConversationListView" and
 * "ConversationView", so subclasses must add them under those tags.
 */
package unnamed;

import android.support.v7.app.ActionBarDrawerToggle;

import android.support.v4.app.FragmentTransaction;

import android.support.v4.app.FragmentManager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.zalrenex.maas360.android.securechat.ui.activities.ChatActivity;

public abstract class ChatNavigationController implements ConversationListener {
    private static final String TAG = ChatNavigationController.class.getSimpleName();

    protected ChatActivity activity;
    protected FragmentManager fragmentManager;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Static and starting at 0, so every controller instance in the process reads and writes the
     * same value.
     */
    private static Long selectedConversationId = 0L;

    public void hideKeyboard() {
        UiUtils.hideKeyboard(activity.findViewById(android.R.id.content).getRootView());
    }

    /**
     * If the list fragment is not attached under its tag, this only logs.
     */
    public void showConnectivityError(boolean shouldShow) {
        ConversationListFragment fragment = (ConversationListFragment) fragmentManager
                .findFragmentByTag("ConversationListView");
        if (fragment != null) {
            fragment.showConnectivityError(shouldShow);
        } else {
            FileLogger.info(TAG, "Could not show the network connectivity error");
        }
    }

    /**
     * drawerLayout and drawerToggle stay null until loadDrawerFragment runs.
     */
    ChatNavigationController(ChatActivity activity) {
        this.activity = activity;
        fragmentManager = this.activity.getSupportFragmentManager();
    }

    public static Long getSelectedConversationId() {
        return selectedConversationId;
    }

    public static void setSelectedConversationId(Long selectedConversationId) {
        ChatNavigationController.selectedConversationId = selectedConversationId;
    }

    /**
     * Only asks the list fragment to select the given id, and does nothing if the list fragment is
     * absent.
     */
    public void refreshConversation(Long conversationId) {
        ConversationListFragment fragment = (ConversationListFragment) fragmentManager
                .findFragmentByTag("ConversationListView");
        if (fragment != null) {
            fragment.selectConversation(conversationId);
        }
    }

    /**
     * Returns true only when an open drawer was closed. If the drawer was already closed while a
     * conversation fragment is present, the drawer is unlocked and false is still returned.
     * drawerLayout must already be set.
     */
    public boolean closeDrawer() {
        boolean result = false;

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            result = true;
        } else if (isConversationShown()) {
            unlockDrawer();
        }

        return result;
    }

    /**
     * Back is consumed only to leave the list's selection mode; otherwise false is returned to the
     * caller.
     */
    public boolean handleBackPress() {
        boolean handled = false;

        ConversationListFragment conversationListFragment = (ConversationListFragment) fragmentManager
                .findFragmentByTag("ConversationListView");
        if (conversationListFragment != null && conversationListFragment.isInSelectionMode()) {
            conversationListFragment.clearSelection();
            handled = true;
        }

        return handled;
    }

    public void initOnCreate() {
        FileLogger.info(TAG, "Activity created, loading fragments now");
        loadDrawerFragment();
        loadInitialFragments();
    }

    /**
     * savedInstanceState must be non-null. A conversation is reopened only in two-pane layout and
     * only for a nonzero saved id, and the saved typed text goes with it. Topic and presence icon
     * are restored in both layouts.
     */
    public void restoreState(Bundle savedInstanceState) {
        FileLogger.info(TAG, "Activity Recreated, loading fragments now");
        loadDrawerFragment();
        loadInitialFragments();

        if (UiUtils.isTwoPane(activity)) {
            if (savedInstanceState.getLong("LocalConversationId") != 0) {
                onConversationOpened(
                        savedInstanceState.getLong("LocalConversationId"), null,
                        savedInstanceState.getString("typedtextmessage"), null);
            }
        }

        onStatusChanged(savedInstanceState.getString("topic"),
                savedInstanceState.getInt("presenceicon"));

    }

    /**
     * drawerLayout is looked up before setupToolbar, which builds the toggle from it. Any
     * exception is logged and swallowed, so the drawer fields may stay null; lockDrawer and
     * unlockDrawer check for that.
     */
    void loadDrawerFragment() {
        try {
            drawerLayout = (DrawerLayout) activity.findViewById(ViewIds.drawer_layout);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            NavigationDrawerFragment fragment = new NavigationDrawerFragment();
            transaction.add(ViewIds.navigation_drawer, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
            setupToolbar();
        } catch (Exception e) {
            FileLogger.error(TAG, e,
                    "Exception while loading navigation drawer fragment");
        }
    }

    /**
     * Implementations add the list fragment under the "ConversationListView" tag, which the
     * lookups in this class depend on.
     */
    protected abstract void loadInitialFragments();

    /**
     * Builds a fresh toggle and a fresh drawer listener on every call.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) activity.findViewById(ViewIds.maas_common_toolbar);

        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                StringIds3.chat_app_name, StringIds3.chat_app_name);
        // The navigation button opens the drawer only while the drawer indicator is enabled, so it
        // does nothing while lockDrawer is in effect.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerToggle.isDrawerIndicatorEnabled()) {
                    drawerLayout.openDrawer(Gravity.START);
                    hideKeyboard();
                }
            }
        });

        drawerToggle.syncState();

        // Closing the drawer calls setupToolbar again, which recreates the toggle and re-registers
        // this listener.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                hideKeyboard();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                setupToolbar();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Locks the drawer closed and shows the up arrow in place of the drawer indicator. A null
     * indicator makes the action bar use the theme's default up icon.
     */
    public void lockDrawer() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator((Drawable) null);
    }

    /**
     * Undoes lockDrawer by hiding the up arrow, re-enabling the drawer indicator and unlocking the
     * drawer.
     */
    public void unlockDrawer() {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        activity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * True whenever the fragment manager holds a fragment tagged "ConversationView".
     */
    public boolean isConversationShown() {
        return (ChatSettings) fragmentManager.findFragmentByTag("ConversationView") != null;
    }

    @Override
    public abstract void onSelectionCleared();
}
