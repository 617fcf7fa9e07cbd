/*
 * Holds the default policy hooks: the lifecycle, menu and root hooks do nothing, while the service
 * and intent hooks delegate to SystemServiceFactory and IntentRouter. filterIntents reuses
 * filterIntent for each element, so both follow the same blocking rules.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import java.util.List;

/**
 * Hooks that every {@link SecureActivity} passes its lifecycle events, system services and started
 * intents through. Started intents follow the data-loss policy ({@link IntentRouter}); the
 * clipboard follows the clipboard policy ({@link SystemServiceFactory}).
 */
public class BaseActivityCallbacks {

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onNewIntent(Intent intent, Activity activity) {
    }

    public void onMenuCreated(Menu menu, Activity activity, List<String> paths) {
    }

    protected void enforceRootRestriction(Context context) {
    }

    /**
     * Returns the policy wrapper of the service, or null when the service is not wrapped.
     */
    public Object wrapSystemService(Object service, Activity activity, String name) {
        // Passes the default service types and the requested name; the factory decides whether a
        // service of this name gets wrapped.
        return SystemServiceFactory.getClipboardService(activity, service, ServiceTypes.getDefault(), name);
    }

    /**
     * Returns the intent to start in place of the given one, or null when the policy blocks it.
     */
    public Intent filterIntent(Activity activity, Intent intent) {
        final Intent filtered = IntentRouter.redirectIntent(activity, intent);
        // The toast shows only when a real intent was blocked; a null intent yields null silently.
        if (filtered == null && intent != null) {
            IntentRouter.showNoAppFoundToast(activity);
        }
        return filtered;
    }

    /**
     * Returns the filtered intents, or null when the policy blocks any one of them.
     */
    public Intent[] filterIntents(Activity activity, Intent[] intents) {
        if (intents == null) {
            return null;
        }
        // A new array is built, so the caller's array is left untouched.
        final Intent[] filtered = new Intent[intents.length];
        for (int i = 0; i < intents.length; i++) {
            filtered[i] = filterIntent(activity, intents[i]);
            if (filtered[i] == null) {
                // All or nothing: for example, with three intents where the second is blocked,
                // null is returned, the third is never checked, and the toast for the second has
                // already shown.
                return null;
            }
        }
        return filtered;
    }
}
