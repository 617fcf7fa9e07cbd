/*
 * Forwards gateway calls to the GatewayManager singleton, but only while the manager reports
 * itself enabled, checking that state again on every call. When it is disabled, the four update
 * methods (policy, connection info, browser config, network state) do nothing, isUrlAllowed
 * answers false and disconnect throws. isEnabled and disconnect log an analytics event before they
 * check.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

/**
 * Passes gateway related calls on to the gateway manager while it is enabled.
 */
public class ContainerDelegate implements ContainerApi {

    private static final String logTag = ContainerDelegate.class.getSimpleName();

    public boolean isEnabled() {
        AnalyticsCollector.logEvent("isEnabled");
        return GatewayManager.getInstance().isEnabled();
    }

    /**
     * The analytics event is logged even when the call then throws, so callers must handle
     * EnterpriseGatewayException whenever the gateway is disabled.
     */
    public void disconnect() throws EnterpriseGatewayException {
        AnalyticsCollector.logEvent("disconnect");
        if (!GatewayManager.getInstance().isEnabled()) {
            throw new EnterpriseGatewayException();
        }
        GatewayManager.getInstance().disconnect();
    }

    /**
     * On notification of policy update apply gateway policy accordingly.
     *
     * @param oldPolicy old policy
     * @param policy new policy
     */
    public void applyPolicy(MaaS360Policy oldPolicy, MaaS360Policy policy) {
        // Updates that arrive while the gateway is disabled are dropped, not queued, so the
        // manager never sees them later.
        if (GatewayManager.getInstance().isEnabled()) {
            GatewayManager.getInstance().onPolicyUpdate(oldPolicy, policy);
        }
    }

    /**
     * Gives true only when the gateway is enabled and the manager treats the URL as its current
     * gateway, so a disabled gateway allows no URL.
     */
    public boolean isUrlAllowed(String url) {
        if (GatewayManager.getInstance().isEnabled()) {
            return GatewayManager.getInstance().isCurrentGateway(url);
        }
        return false;
    }


    /**
     * On notification of gateway connection update connection info changes.
     *
     * @param gatewayInfo new information
     */
    public void updateGatewayConnection(MaaS360GatewayConnectionInfo gatewayInfo) {
        if (GatewayManager.getInstance().isEnabled()) {
            GatewayManager.getInstance().updateGatewayConnectionInfo(gatewayInfo);
        }
    }

    public void applyBrowserConfig(MaaS360BrowserAppConfig oldConfig,
                                   MaaS360BrowserAppConfig browserConfig) {
        if (GatewayManager.getInstance().isEnabled()) {
            GatewayManager.getInstance().onBrowserAppConfigUpdate(oldConfig, browserConfig);
        }
    }

    public void applyNetworkState(MaaS360DeviceNetworkState oldState,
                                  MaaS360DeviceNetworkState networkState) {
        if (GatewayManager.getInstance().isEnabled()) {
            GatewayManager.getInstance().onDeviceNetworkStateUpdate(oldState, networkState);
        }
    }
}
