/*
 * Tracks document gateways by usage identifier, and their connection info and states by gateway
 * GUID, and drives the inherited provider's proxy from them. A usage identifier resolves to a GUID
 * through getGatewayGuid, which prefers a regional gateway matching the device's current country
 * code, so every lookup depends on the current network state. Connection reports from the SDK move
 * a gateway out of the connecting or connected state: a connected report configures and starts the
 * proxy through setupGatewaySdk, and any other outcome drops the stored info. Network changes
 * toggle the proxy or disconnect gateways, and the provider is stopped once no connection info
 * remains.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsGateway;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton whose three plain HashMaps are shared by every method; docsGateways is keyed by usage
 * identifier, the other two by gateway GUID.
 */
public class DocsGatewayManager extends PackageResolver {
    public static final String TAG = DocsGatewayManager.class.getSimpleName();

    private static DocsGatewayManager instance = null;
    /**
     * Only read in this class; each entry supplies the proxy URL patterns, the file-share flag and
     * the regional and default GUIDs used for resolution.
     */
    public Map<String, MaaS360DocsGateway> docsGateways;
    /**
     * While this map is non-empty the provider keeps running; removals that empty it stop the
     * provider.
     */
    public Map<String, MaaS360GatewayConnectionInfo> connectionInfos;

    /**
     * A GUID with no entry reads as disconnected through getGatewayState.
     */
    public Map<String, ConnectionState> connectionStates;

    /**
     * Registered with the provider as its event listener in setupGatewaySdk, so auth failures
     * route back to this manager.
     */
    private GatewayAuthCallback authCallback;

    private DocsGatewayManager() {
        docsGateways = new HashMap<String, MaaS360DocsGateway>();
        connectionInfos = new HashMap<String, MaaS360GatewayConnectionInfo>();
        connectionStates = new HashMap<String, ConnectionState>();
        authCallback = new GatewayAuthCallback(this);
    }

    // Lets the auth callback reach the private disconnect-and-reconnect logic
    static void disconnectInMaaSApp(DocsGatewayManager manager, String usageIdentifier, boolean selfReconnect) {
        manager.disconnectGatewayInMaaSApp(usageIdentifier, selfReconnect);
    }

    public static DocsGatewayManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops a second
        // thread that waited on the lock from building another instance.
        if (instance == null) {
            synchronized (DocsGatewayManager.class) {
                if (instance == null) {
                    instance = new DocsGatewayManager();
                }
            }
        }
        return instance;
    }

    public ConnectionState getGatewayState(String usageIdentifier) {
        String gatewayGuid = getGatewayGuid(usageIdentifier);
        // The GUID is resolved from the current country, so the same usage identifier can report a
        // different state after the country changes.
        ConnectionState state = connectionStates.get(gatewayGuid);
        if (state == null) {
            return ConnectionState.STATE_DISCONNECTED;
        }
        return state;
    }

    /**
     * Clears only states and connection info; registered docsGateways remain, so gateways can be
     * connected again later.
     */
    public void disconnectAll() {
        FileLogger.debug(TAG, "Disconnecting all gateways");
        // Clearing happens before the SDK call, so the maps are emptied even when the SDK is not
        // activated and the listener is never told.
        connectionStates.clear();
        connectionInfos.clear();
        try {
            MaaS360Sdk.getInstance(false).getListener().onConfigChanged(ConnectionState.STATE_DISCONNECTED);
        } catch (SdkNotActivatedException ex) {
            FileLogger.error(TAG, "MaaS360SDKNotActivatedException - disconnect");
        }
        // Stops the provider even when no connection info existed.
        getProvider().stop();

    }

    /**
     * Unlike removeGateway, this records an explicit disconnected state and notifies the listener.
     * With infos for GUIDs A and B, disconnecting A leaves one entry, so the proxy keeps running
     * for B.
     */
    public void disconnectGateway(String usageIdentifier) {
        String gatewayGuid = getGatewayGuid(usageIdentifier);
        FileLogger.debug(TAG, "Disconnecting gateway: ", gatewayGuid, " for usage identifier: ", usageIdentifier);
        connectionStates.put(gatewayGuid, ConnectionState.STATE_DISCONNECTED);
        connectionInfos.remove(gatewayGuid);
        try {
            MaaS360Sdk.getInstance(false).getListener().onConfigChanged(ConnectionState.STATE_DISCONNECTED);
        } catch (SdkNotActivatedException ex) {
            FileLogger.error(TAG, "MaaS360SDKNotActivatedException - disconnect");
        }
        if (connectionInfos.size() == 0) {
            getProvider().stop();
        }
    }

    private void disconnectGatewayInMaaSApp(String usageIdentifier, boolean selfReconnect) {
        // The local disconnect runs first so the state is already disconnected when the SDK
        // receives the disconnect request.
        disconnectGateway(usageIdentifier);
        String gatewayGuid = getGatewayGuid(usageIdentifier);
        try {
            // The selfReconnect flag travels to the SDK together with the GUID inside the
            // disconnect method object.
            MaaS360Sdk.getInstance(false).connectToMaas(
                    new MaaS360GatewayDisconnectMethod(new MaaS360GatewayGuid(gatewayGuid, selfReconnect)));
        } catch (SdkNotActivatedException ex) {
            FileLogger.error(TAG, "MaaS360SDKNotActivatedException - disconnectInMaaSApp");
        }
    }

    /**
     * Drops only the connection info: it neither changes connectionStates nor notifies, because
     * its caller updateConnectionInfo sets the state and notifies itself.
     */
    private void removeGateway(String usageIdentifier) {
        String gatewayGuid = getGatewayGuid(usageIdentifier);
        FileLogger.debug(TAG, "Disconnecting gateway: ", gatewayGuid, " for usage identifier: ", usageIdentifier);
        connectionInfos.remove(gatewayGuid);
        if (connectionInfos.size() == 0) {
            getProvider().stop();
        }
    }

    public void onDeviceNetworkStateChanged(MaaS360DeviceNetworkState state,
                                            MaaS360DeviceNetworkState previousNetworkState) {
        FileLogger.debug(TAG, "Received device network state update");
        // Only gateways that are connecting or connected are examined; the provider enable and
        // disable calls act on the whole provider, so they repeat once per such gateway.
        for (Map.Entry<String, MaaS360DocsGateway> entry : docsGateways.entrySet()) {
            String usageIdentifier = entry.getKey();
            ConnectionState connectionState = getGatewayState(usageIdentifier);
            MaaS360GatewayConnectionInfo connectionInfo = connectionInfos.get(getGatewayGuid(usageIdentifier));
            if (connectionState == ConnectionState.STATE_CONNECTING
                    || connectionState == ConnectionState.STATE_CONNECTED) {
                // A change of the corp-network flag, or no previous state, takes precedence; the
                // country comparison is reached only when the flag stayed the same.
                if (previousNetworkState == null
                        || state.isInCorpNetwork() != previousNetworkState.isInCorpNetwork()) {
                    if (state.isInCorpNetwork()) {
                        FileLogger.debug(TAG, "Device in corp network. Disabling requests proxy to gateway");
                        getProvider().disable();
                    } else {
                        FileLogger.debug(TAG, "");
                        FileLogger.debug(TAG, "Device not in corp network. Enabling requests proxy to gateway");
                        getProvider().enable();
                    }
                } else if (previousNetworkState == null
                        || !state.getCurrentCountryCode().equals(
                        previousNetworkState.getCurrentCountryCode())) {
                    // Disconnects when the info stored under the newly resolved GUID names a
                    // different connection GUID than that resolved GUID.
                    if (connectionInfo != null
                            && !getGatewayGuid(usageIdentifier).equals(connectionInfo.getGatewayConnectionGuid())) {
                        FileLogger.debug(TAG, "Gateway changed due to change in current country for usage identifier: " + usageIdentifier);
                        // Safe to call inside this loop because it alters connectionStates and
                        // connectionInfos, never the docsGateways map being iterated.
                        disconnectGateway(usageIdentifier);
                    }
                }
            }
        }
    }

    public boolean hasConnectionInfo(String gatewayGuid) {
        // Same result as containsKey on the map.
        return connectionInfos.keySet().contains(gatewayGuid);
    }

    public void updateConnectionInfo(MaaS360GatewayConnectionInfo connectionInfo) {
        // A null report is ignored entirely.
        if (connectionInfo != null) {
            try {

                String connectionGuid = connectionInfo.getGatewayConnectionGuid();
                // The info is stored before any state check, so a report for a gateway that is not
                // connecting or connected is kept but changes no state and sends no notification.
                connectionInfos.put(connectionGuid, connectionInfo);
                ConnectionState state = null;
                // NOT_CONNECTED and FAILED both map to disconnected; any value not listed leaves
                // state null.
                switch (connectionInfo.getState()) {
                    case CONNECTED:
                        state = ConnectionState.STATE_CONNECTED;
                        break;
                    case NOT_CONNECTED:
                        state = ConnectionState.STATE_DISCONNECTED;
                        break;
                    case FAILED_AUTH:
                        state = ConnectionState.STATE_FAILED_AUTH;
                        break;
                    case FAILED_TIMED_OUT:
                        state = ConnectionState.STATE_REQUEST_TIMED_OUT;
                        break;
                    case FAILED_NO_CONNECTION:
                        state = ConnectionState.STATE_FAILED_NO_CONNECTION;
                        break;
                    case FAILED_BLOCKED:
                        state = ConnectionState.STATE_FAILED_BLOCKED;
                        break;
                    case FAILED:
                        state = ConnectionState.STATE_DISCONNECTED;
                        break;
                    case CANCELLED:
                        state = ConnectionState.STATE_CANCELLED;
                        break;
                    case FAILED_TIMESTAMP:
                        state = ConnectionState.STATE_FAILED_TIMESTAMP;
                        break;
                }

                ConnectionState currentState = connectionStates.get(connectionGuid);
                MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
                if (currentState == ConnectionState.STATE_CONNECTING || currentState == ConnectionState.STATE_CONNECTED) {
                    connectionStates.put(connectionGuid, state);
                    // The inherited timer is cancelled and cleared as soon as a result arrives for
                    // a gateway in progress.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // A connected report whose proxy setup fails is downgraded to disconnected,
                    // and that downgraded state is what the listener receives below.
                    if (state == ConnectionState.STATE_CONNECTED && !setupGatewaySdk(connectionInfo)) {
                        state = ConnectionState.STATE_DISCONNECTED;
                        connectionStates.put(connectionGuid, state);
                    }
                    if (state != ConnectionState.STATE_CONNECTED) {
                        // Every usage identifier resolving to this GUID is removed; if two share
                        // GUID G, the first removal deletes the info and may stop the provider,
                        // the second removes nothing and may call stop again.
                        for (String usageIdentifier : docsGateways.keySet()) {
                            if (connectionGuid.equals(getGatewayGuid(usageIdentifier))) {
                                removeGateway(usageIdentifier);
                            }
                        }
                    }
                    maaS360Sdk.getListener().onConfigChanged(state);
                }
            } catch (SdkNotActivatedException ex) {
                FileLogger.error(TAG, "MaaS360SDKNotActivatedException - updateMaaS360GatewayConnectionInfo");
            } catch (Exception ex) {
                FileLogger.debug(TAG, ex);
            }
        }
    }

    /**
     * Builds one GatewayConfig for each usage identifier that resolves to the reported GUID, all
     * carrying the same connection values, then hands them to the provider and starts the proxy.
     * Returns true whenever nothing throws, including when no identifier matched and no proxy was
     * started; any exception yields false.
     */
    public boolean setupGatewaySdk(MaaS360GatewayConnectionInfo connectionInfo) {
        boolean success = false;
        try {
            FileLogger.debug(TAG, "Setting up gateway SDK");
            MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
            getProvider().setConfigProvider(AppType.DOCSAPP);

            List<GatewayConfig> gatewaySettings = new ArrayList<GatewayConfig>();
            boolean isPinningEnabled = false;
            List<X509Certificate> gatewayPinningCerts = new ArrayList<X509Certificate>();
            List<X509Certificate> proxyPinningCerts = new ArrayList<X509Certificate>();
            String clientCert = null;
            String certPwd = null;
            for (String usageIdentifier : docsGateways.keySet()) {

                String gatewayGuid = getGatewayGuid(usageIdentifier);

                if (gatewayGuid != null && gatewayGuid.equals(connectionInfo.getGatewayConnectionGuid())) {

                    GatewayConfig gwConfig = new GatewayConfig();
                    // DIRECT maps to GATEWAY mode; any other mode, including null, falls to RELAY.
                    if (MaaS360GatewayConnectionInfo.GatewayConnectionMode.DIRECT == connectionInfo.getGatewayConnectionMode()) {
                        gwConfig.mode = GatewayMode.GATEWAY;
                    } else {
                        gwConfig.mode = GatewayMode.RELAY;
                    }
                    gwConfig.guid = connectionInfo.getGatewayConnectionGuid();
                    gwConfig.uri = new URI(connectionInfo.getGatewayConnectionUrl());
                    // Session key and init vector arrive base64-encoded; invalid input throws
                    // IllegalArgumentException, which the outer catch turns into a false result.
                    gwConfig.key = Base64.decode(connectionInfo.getSessionKey(), Base64.DEFAULT);
                    gwConfig.iv = Base64.decode(connectionInfo.getInitVector(), Base64.DEFAULT);
                    gwConfig.deviceId = maaS360Sdk.getMaasContext().getDeviceCsn();
                    // A missing relay token becomes an empty string, while the gateway token is
                    // passed through even if null.
                    gwConfig.relayToken = connectionInfo.getRelayAuthToken() != null ? connectionInfo.getRelayAuthToken() : "";
                    gwConfig.gatewayToken = connectionInfo.getGatewayAuthToken();
                    gwConfig.identifier = usageIdentifier;

                    MaaS360DocsGateway docsGateway = docsGateways.get(usageIdentifier);
                    gwConfig.urlPatterns = compilePatterns(docsGateway.getMaaS360GatewayProxyList());
                    gwConfig.candidateBundles = new ArrayList<CandidateBundleForUrl>();
                    gwConfig.webDav = docsGateway.isGatewayFileShare();
                    gatewaySettings.add(gwConfig);

                    // These are overwritten on each match, but every match reads the same
                    // connectionInfo, so the final values equal the report's; the certificate
                    // lists gain one copy per matching identifier.
                    isPinningEnabled = connectionInfo.isGatewayPinningEnabled();
                    gatewayPinningCerts.addAll(connectionInfo.getGatewayPinningCerts());
                    proxyPinningCerts.addAll(connectionInfo.getProxyPinningCerts());
                    clientCert = connectionInfo.getClientCertificate();
                    certPwd = connectionInfo.getClientCertificatePwd();
                }
            }
            // With no matching identifier the provider gets no parameters and no proxy is started.
            if (gatewaySettings.size() > 0) {
                getProvider().addConnectionParams(gatewaySettings);
                getProvider().setClientCertEnabled(isPinningEnabled);
                getProvider().setRootCertificates(gatewayPinningCerts);
                getProvider().setClientCertificates(proxyPinningCerts);
                // The listener and credentials are set before startProxy so they apply from the
                // first proxied request.
                getProvider().setEventListener(authCallback);
                getProvider().setIdentity(clientCert);
                getProvider().setPassword(certPwd);
                // The port returned by the provider is kept in the inherited proxyPort field.
                proxyPort = getProvider().startProxy(-1);
            }
            // Runs whether or not a proxy was started, so a device already inside the corp network
            // begins with proxying disabled.
            if (maaS360Sdk.getNetworkState().isInCorpNetwork()) {
                getProvider().disable();
            }
            success = true;
        } catch (Exception e) {
            FileLogger.debug(TAG, e);
        }
        return success;
    }

    /**
     * Returns null when the usage identifier is unregistered or the SDK is not activated. Country
     * codes match regional keys ignoring case and the first match wins: country "de" with regional
     * map {"DE": "g2"} returns "g2"; an empty code or no match returns the default GUID.
     */
    public String getGatewayGuid(String usageIdentifier) {
        String gatewayGuid = null;
        MaaS360DocsGateway docsGateway = docsGateways.get(usageIdentifier);
        if (docsGateway == null) {
            FileLogger.warn(TAG, "Docs gateway not added to SDK for usage identifier: ", usageIdentifier);
        } else {
            try {
                MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(true);
                String countryCode = null;
                if (maaS360Sdk.getNetworkState() != null) {
                    countryCode = maaS360Sdk.getNetworkState().getCurrentCountryCode();
                }
                if (!TextUtils.isEmpty(countryCode) && docsGateway.getRegionalMaaS360EnterpriseGateways() != null
                        && docsGateway.getRegionalMaaS360EnterpriseGateways().size() > 0) {
                    for (Map.Entry<String, String> entry : docsGateway.getRegionalMaaS360EnterpriseGateways().entrySet()) {
                        if (countryCode.equalsIgnoreCase(entry.getKey())) {
                            FileLogger.debug(TAG, "Using regional gateway for country: " + entry.getKey() + " for usage identifier: " + usageIdentifier);
                            return entry.getValue();
                        }
                    }

                }
                FileLogger.debug(TAG, "Using default gateway for usage identifier: ", usageIdentifier);
                gatewayGuid = docsGateway.getDefaultMaaS360EnterpriseGateway();
            } catch (SdkNotActivatedException ex) {
                FileLogger.error(TAG, "MaaS360SDKNotActivatedException - getGatewayGuidForDocs");
            }

        }
        return gatewayGuid;
    }

}
