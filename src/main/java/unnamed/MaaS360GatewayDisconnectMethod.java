/*
 * Holds an already-built gateway GUID. Once authenticated, it logs and sends the GUID, encrypted
 * with the binding's string, through addIdentityNames. Unlike GatewayConnectMethod, it takes a
 * GUID object rather than a string, and it reports under the same gateway status event.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;

public class MaaS360GatewayDisconnectMethod extends ServiceBinding {
    private static final String TAG = MaaS360GatewayDisconnectMethod.class.getSimpleName();
    private MaaS360GatewayGuid gatewayGuid;

    public MaaS360GatewayDisconnectMethod(MaaS360GatewayGuid maaS360GatewayGuid) {
        this.gatewayGuid = maaS360GatewayGuid;
    }

    @Override
    protected void onAuthenticated(MaaS360Sdk maaS360Sdk, String str, RemoteServiceInterface remoteServiceInterface) throws RemoteException {
        FileLogger.debug(TAG, "Executing MaaS360GatewayDisconnectMethod");
        // The payload is prepared exactly as in GatewayConnectMethod. Only the remote call
        // differs, addIdentityNames instead of addWhitelist.
        remoteServiceInterface.addIdentityNames(SecureUtils.encryptParcelable(str, this.gatewayGuid));
    }

    @Override
    protected Event getEvent() {
        return Event.MAAS360_GATEWAY_STATUS_CHANGE;
    }
}
