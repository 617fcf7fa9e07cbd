/*
 * This binding does nothing after authentication except write a debug log, so running it only
 * exercises the connection and authentication. EventDispatchMethod starts it for
 * FORCE_AUTHENTICATION.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.Event;

public class ForceAuthenticationMethod extends ServiceBinding {
    private static final String TAG = ForceAuthenticationMethod.class.getSimpleName();

    @Override
    protected void onAuthenticated(MaaS360Sdk maaS360Sdk, String str, RemoteServiceInterface remoteServiceInterface) {
        FileLogger.debug(TAG, "Force authenticated app");
    }

    @Override
    protected Event getEvent() {
        return Event.FORCE_AUTHENTICATION;
    }
}
