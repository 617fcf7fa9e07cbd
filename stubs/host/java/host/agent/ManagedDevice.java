/*
 * Stand-in for the device on which the device-management agent app is installed: the chat app's
 * Application, started on a device where the agent (ManagementAgent) is present before the app
 * starts. Use it as the application of a Robolectric run (@Config(application = ManagedDevice.class)).
 */
package host.agent;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.io.IOException;
import java.io.UncheckedIOException;

public class ManagedDevice extends MaaS360SecureChatApplication {

    @Override
    public void onCreate() {
        try {
            ManagementAgent.install(this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
