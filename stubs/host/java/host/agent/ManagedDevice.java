/*
 * Stand-in for the device on which the device-management agent app is installed: the chat app's
 * Application, started on a device where a home app and the agent (ManagementAgent) are present
 * before the app starts. Use it as the application of a Robolectric run (@Config(application = ManagedDevice.class)).
 */
package host.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.io.IOException;
import java.io.UncheckedIOException;

public class ManagedDevice extends MaaS360SecureChatApplication {

    /** The device's home app: another app's HOME activity. */
    private static final ComponentName HOME = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

    @Override
    public void onCreate() {
        installMainActivity(this, HOME, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
        try {
            ManagementAgent.install(this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }

    /** Installs another app's activity, started by ACTION_MAIN in the given categories. */
    static void installMainActivity(Application app, ComponentName activity, String... categories) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories) {
            main.addCategory(category);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, main);
    }
}
