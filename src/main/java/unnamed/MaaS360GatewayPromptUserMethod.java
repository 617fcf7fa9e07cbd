/*
 * After authentication, this binding passes a site and an attempt count to the remote service
 * through setProxyPort. It reports under PROMPT_USER_FOR_UNTRUSTED_SITES.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;

public class MaaS360GatewayPromptUserMethod extends ServiceBinding {
    private int attempt;
    private String site;
    private static final String TAG = MaaS360GatewayPromptUserMethod.class.getSimpleName();

    public MaaS360GatewayPromptUserMethod(String site, int attempt) {
        this.site = site;
        this.attempt = attempt;
    }

    @Override
    protected void onAuthenticated(MaaS360Sdk maaS360Sdk, String str, RemoteServiceInterface remoteServiceInterface) throws RemoteException {
        FileLogger.debug(TAG, "Executing MaaS360GatewayPromptUserMethod");
        // Site and attempt go to the service as they are, without the encryptParcelable step that
        // the gateway bindings apply.
        remoteServiceInterface.setProxyPort(this.site, this.attempt);
    }

    @Override
    protected Event getEvent() {
        return Event.PROMPT_USER_FOR_UNTRUSTED_SITES;
    }
}
