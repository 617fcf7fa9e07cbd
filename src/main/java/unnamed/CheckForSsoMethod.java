/*
 * Once the service connection is authenticated, this binding asks SdkEventHandler to run an SSO
 * check using the two flags fixed at construction. It reports itself under CHECK_FOR_SSO.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.Event;

public class CheckForSsoMethod extends ServiceBinding {
    private boolean forceSync;
    private boolean notifyUi;

    public CheckForSsoMethod(boolean forceSync, boolean notifyUi) {
        this.forceSync = forceSync;
        this.notifyUi = notifyUi;
    }

    @Override
    protected void onAuthenticated(MaaS360Sdk maaS360Sdk, String str, RemoteServiceInterface remoteServiceInterface) {
        SdkEventHandler.checkForSso(remoteServiceInterface, str, this.forceSync, this.notifyUi);
    }

    @Override
    protected Event getEvent() {
        return Event.CHECK_FOR_SSO;
    }
}
