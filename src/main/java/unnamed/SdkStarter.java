/*
 * Passes the application context to SdkBootstrap.start and does nothing else.
 */
package unnamed;

import android.content.Context;

import com.SdkBootstrap;

/**
 * Starts the sdk client with the application context.
 */
public class SdkStarter {
    /**
     * Initialize the sdk client.
     *
     * @param applicationContext the context of the main application.
     */
    public static void initialize(Context applicationContext) {
        SdkBootstrap.start(applicationContext);
    }
}
