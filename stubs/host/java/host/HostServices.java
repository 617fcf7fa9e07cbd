// Stand-in host: starts and stops the stand-ins the app talks to, for the start command.
package host;

import android.app.Application;

import host.agent.ManagementAgent;

/**
 * Stand-in host: starts and stops the stand-ins that the app talks to when it runs under
 * Robolectric (the device-management agent, the chat server over HTTP and HTTPS, the upload server),
 * for the start command.
 */
public final class HostServices {

    private HostServices() {
    }

    public static void start(Application app) throws Exception {
        ChatServer.start().serveTls();
        ManagementAgent agent = ManagementAgent.current();
        UploadServer.start(UploadServer.PORT, agent == null ? null : agent.settings().getProperty("securityKey"));
    }

    public static void stop() {
        ChatServer.stop();
        UploadServer.stopRunning();
    }
}
