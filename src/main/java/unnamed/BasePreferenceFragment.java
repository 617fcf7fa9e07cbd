/*
 * Subclasses override onHomeSelected for work that must run before the activity closes; the
 * default does nothing.
 */
package unnamed;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Base of the app's preference screens. The hosting activity calls onHomeSelected when the user
 * presses the toolbar's home button, before it finishes.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    public void onHomeSelected() {
    }
}
