/*
 * Navigation drawer listing a ChatRegistry's entries in a ListView. The list is filled once in
 * onCreateView and refreshed by a DrawerContentObserver registered on the presence URI, including
 * descendant URIs, between onStart and onStop. The activity field is set in onCreateView and
 * cleared in onDestroy, and the observer checks it before touching the adapter.
 */
package unnamed;

import android.support.v4.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class NavigationDrawerFragment extends Fragment {

    /**
     * The handler is bound to the main looper, so the observer's callbacks and the adapter updates
     * they make run on the UI thread.
     */
    private DrawerContentObserver observer = new DrawerContentObserver(this, new Handler(Looper.getMainLooper()));
    private ListView drawerList;
    ChatRegistry session = ChatUiHelperFactory.createUiHelper();
    NavDrawerAdapter drawerAdapter;
    Activity activity;

    public NavigationDrawerFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.navigation_drawer_lv, container, false);
        drawerList = (ListView) view.findViewById(ViewIds.nav_drawer_lv);
        drawerAdapter = new NavDrawerAdapter(getActivity());
        drawerList.setAdapter(drawerAdapter);
        drawerList.setDividerHeight(0);
        drawerAdapter.setItems(session.getEntries());
        drawerAdapter.notifyDataSetChanged();
        activity = getActivity();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing this makes any late observer callback skip its refresh.
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Registered in onStart and unregistered in onStop, so updates arrive only while the
            // fragment is visible.
            getActivity().getContentResolver().registerContentObserver(UserAccountTable.getPresenceUri(), true, observer);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(observer);
        }
    }

}
