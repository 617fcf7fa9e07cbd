package host;

import android.app.Application;

/**
 * Stand-in host: starts and stops the stand-ins that the app talks to when it runs under
 * Robolectric (the device-management agent, the chat server), for the start command.
 */
public final class HostServices {

    private HostServices() {
    }

    public static void start(Application app) throws Exception {
        ChatServer.start();
    }

    public static void stop() {
        ChatServer.stop();
    }
}
