/*
 * Stand-in for the device on which the device-management agent app is installed: the chat app's
 * Application, started on a device where a home app and the agent (ManagementAgent) are present
 * before the app starts. Use it as the application of a Robolectric run (@Config(application = ManagedDevice.class)).
 */
package host.agent;

import static org.robolectric.Shadows.shadowOf;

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
        shadowOf(getPackageManager()).addActivityIfNotPresent(HOME);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(getPackageManager()).addIntentFilterForActivity(HOME, home);
        try {
            ManagementAgent.install(this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
