/*
 * Wraps a gateway GUID string in a MaaS360GatewayGuid. Once authenticated, it sends the GUID,
 * encrypted with the binding's string, through addWhitelist. It reports under
 * MAAS360_GATEWAY_STATUS_CHANGE, the same event as the disconnect binding.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;

public class GatewayConnectMethod extends ServiceBinding {
    private MaaS360GatewayGuid gatewayGuid;

    public GatewayConnectMethod(String str) {
        this.gatewayGuid = new MaaS360GatewayGuid(str);
    }

    @Override
    protected void onAuthenticated(MaaS360Sdk maaS360Sdk, String str, RemoteServiceInterface remoteServiceInterface) throws RemoteException {
        // encryptParcelable keys the GUID with the same string that EventDispatchMethod uses to
        // decrypt gateway GUIDs.
        remoteServiceInterface.addWhitelist(SecureUtils.encryptParcelable(str, this.gatewayGuid));
    }

    @Override
    protected Event getEvent() {
        return Event.MAAS360_GATEWAY_STATUS_CHANGE;
    }
}
