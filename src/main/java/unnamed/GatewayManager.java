package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles the MaaS360 Gateway connection logic for the secure browser and the app SDK,
 * and forwards the docs app case to DocsGatewayManager.
 */
public class GatewayManager extends PackageResolver {

    /**
     * Shared with GatewayAuthCallback2 so the callbacks' log lines carry the same tag as this
     * class.
     */
    static final String TAG = GatewayManager.class.getSimpleName();

    private static GatewayManager instance = null;

    /**
     * Starts disconnected. reconnect() moves it to CONNECTING, and updateGatewayConnectionInfo()
     * moves it to CONNECTED or back to DISCONNECTED.
     */
    private ConnectionState connectionState = ConnectionState.STATE_DISCONNECTED;
    private MaaS360GatewayConnectionInfo gatewayConnectionInfo;
    /**
     * Set by GatewayAuthCallback2 after an auth failure with status 200. Only consumed in
     * updateGatewayConnectionInfo() when a reply that is not CONNECTED arrives while connecting or
     * connected.
     */
    boolean reconnectPending;
    private GatewayAuthCallback2 authCallback;
    private GatewayResourceCallback resourceCallback;
    /**
     * URLs already sent to the MaaS360 app for a trust prompt, matched by exact string, so each
     * site is prompted at most once.
     */
    List<String> promptedSites;

    public static GatewayManager getInstance() {
        if (instance == null) {
            synchronized (GatewayManager.class) {
                if (instance == null) {
                    instance = new GatewayManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callbacks are built with this instance, so they must be created here, before any call to
     * setupGatewaySdk() registers them with the provider.
     */
    private GatewayManager() {
        authCallback = new GatewayAuthCallback2(this);
        resourceCallback = new GatewayResourceCallback(this);
        promptedSites = new ArrayList<>();

        /* Set app type */
        appType = detectAppType();
        // appType is fixed once at construction; every public method branches on it.
        FileLogger.debug(TAG, "Current app: ", appType.name());
    }

    /**
     * Check if Gateway is enabled for an app
     * @return true if Gateway is enabled in workplace policy, browser app config or docs app config
     */
    public boolean isEnabled() {
        // Stays false when the SDK is not activated or the app type is none of the three handled
        // below.
        boolean isEnabled = false;
        try {
            MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(true);
            if (appType == AppType.SECURE_BROWSER) {
                // Use browser configuration data
                MaaS360BrowserAppConfig browserAppConfig = maaS360Sdk.getBrowserAppConfig();
                if (browserAppConfig != null && browserAppConfig.isMaaS360GatewayForIntranetAccessEnabled()) {
                    isEnabled = true;
                }
            } else if (appType == AppType.DOCS) {
                // Use docs configuration data
                MaaS360DocsAppConfig docsAppConfig = maaS360Sdk.getDocsAppConfig();
                if (docsAppConfig != null) {
                    // Any one of the four docs backends having the gateway enabled is enough.
                    if (docsAppConfig.isMaaS360GatewayForCMISEnabled() ||
                            docsAppConfig.isMaaS360GatewayForIBMConnEnabled() ||
                            docsAppConfig.isMaaS360GatewayForISPEnabled() ||
                            docsAppConfig.isMaaS360GatewayForWFSEnabled()) {
                        isEnabled = true;
                    }
                }
            } else if (appType == AppType.WORKPLACE_APP) {
                // Use workplace policy data
                MaaS360Policy policy = maaS360Sdk.getPolicy();
                if (policy != null && policy.isMaaS360GatewayForAppSdkEnabled()) {
                    isEnabled = true;
                }
            }
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "MaaS360SDKNotActivatedException - isEnabled");
        }
        return isEnabled;
    }

    /**
     * Reconnect to the MaaS360 Gateway after disconnecting
     */
    public void reconnect() {
        // Docs connections are handled only through DocsGatewayManager.
        if (appType == AppType.DOCS) {
            throw new RuntimeException("Method not valid");
        }

        try {
            MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
            // A request is already in flight, so none is started and the listener is not notified
            // again.
            if (connectionState == ConnectionState.STATE_CONNECTING) {
                // do nothing
            } else if (connectionState == ConnectionState.STATE_CONNECTED) {
                // connection already exists
                maaS360Sdk.getListener().onConfigChanged(connectionState);
            } else {
                // Store a new ConnectionInfo object for the gateway and set Connection State to Connecting
                gatewayConnectionInfo = new MaaS360GatewayConnectionInfo();
                // The new info holds only the guid until the MaaS360 app replies. Because it is
                // non-null, disconnect() also works while still CONNECTING.
                String gatewayGuid = getGatewayGuid();
                gatewayConnectionInfo.setGatewayConnectionGuid(gatewayGuid);
                // State is set before notifying so the listener sees CONNECTING.
                connectionState = ConnectionState.STATE_CONNECTING;

                // Notify connection state is connecting
                maaS360Sdk.getListener().onConfigChanged(connectionState);

                // Request the MaaS360Gateway ConnectionInfo from the MaaS360 app
                FileLogger.debug(TAG, "Reconnecting to gateway: ", gatewayGuid);
                // The reply comes back through updateGatewayConnectionInfo(), which only acts on
                // it while the state is CONNECTING or CONNECTED.
                maaS360Sdk.connectToMaas(new GatewayConnectMethod(gatewayGuid));
            }
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "MaaS360SDKNotActivatedException - reconnect");
        }
    }

    /**
     * Disconnect from the Gateway
     */
    public void disconnect() {
        if (appType == AppType.DOCS) {
            DocsGatewayManager.getInstance().disconnectAll();
            return;
        }

        // No-op without connection info, so repeated calls neither re-notify nor stop the provider
        // twice.
        if (gatewayConnectionInfo != null) {
            FileLogger.debug(TAG, "Disconnecting gateway: ", gatewayConnectionInfo.getGatewayConnectionGuid());
            // Set stored ConnectionInfo to null, set ConnectionState to disconnected and notify connection state
            gatewayConnectionInfo = null;
            connectionState = ConnectionState.STATE_DISCONNECTED;
            try {
                MaaS360Sdk.getInstance(false).getListener().onConfigChanged(ConnectionState.STATE_DISCONNECTED);
            } catch (SdkNotActivatedException e) {
                FileLogger.error(TAG, "MaaS360SDKNotActivatedException - disconnect");
            }

            // Notify Gateway library to stop
            getProvider().stop();
        }
    }

    /**
     * Same teardown as disconnect(), but the listener receives the given state, for example a
     * failure reason. The stored state always becomes DISCONNECTED.
     */
    public void disconnectWithState(ConnectionState connectionState) {
        if (appType == AppType.DOCS) {
            DocsGatewayManager.getInstance().disconnectAll();
            return;
        }

        if (gatewayConnectionInfo != null) {
            FileLogger.debug(TAG, "Disconnecting gateway: ", gatewayConnectionInfo.getGatewayConnectionGuid());
            // Set stored ConnectionInfo to null, set ConnectionState to disconnected and notify the given state
            gatewayConnectionInfo = null;
            // The parameter shadows the field, so "this." is needed to reset the stored state.
            this.connectionState = ConnectionState.STATE_DISCONNECTED;
            try {
                // The parameter is notified here, not the field just set.
                MaaS360Sdk.getInstance(false).getListener().onConfigChanged(connectionState);
            } catch (SdkNotActivatedException e) {
                FileLogger.error(TAG, "MaaS360SDKNotActivatedException - disconnect");
            }

            // Notify Gateway library to stop
            getProvider().stop();
        }
    }

    /**
     * Asks the MaaS360 App to disconnect the current gateway.
     * Used when access to a resource fails with error code 200.
     */
    final void disconnectInMaaSApp() {
        // Local state is not touched here. Teardown happens when the MaaS360 app sends new
        // connection info and updateGatewayConnectionInfo() sees a state other than CONNECTED.
        try {
            MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
            // Create MaaS360GatewayGuid object with gateway guid and the flag set to true
            String guid = getGatewayGuid();
            MaaS360GatewayGuid maaS360GatewayGuid = new MaaS360GatewayGuid(guid, true);
            // Send the disconnect request to the MaaS360 app
            maaS360Sdk.connectToMaas(new MaaS360GatewayDisconnectMethod(maaS360GatewayGuid));
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "MaaS360SDKNotActivatedException - disconnectInMaaSApp");
        }
    }

    /**
     * Prompts the MaaS360 App for confirmation from user
     * Use this method when you receive the site cert is not trusted error
     *
     * @param domainUrl Url whose cert is not trusted
     * @param errorCode Error code reported for the site
     */
    void promptInMaaSApp(String domainUrl, int errorCode) {
        try {
            MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
            // Send the prompt request to the MaaS360 app along with
            // domain name whose cert is untrusted and error code
            FileLogger.debug(TAG, "prompting user for untrusted site with domain name ", domainUrl);
            maaS360Sdk.connectToMaas(new MaaS360GatewayPromptUserMethod(domainUrl, errorCode));
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "MaaS360SDKNotActivatedException - promptInMaaSApp");
        }
    }

    /**
     * Handles a policy update
     *
     * @param newPolicy Newly received policy
     * @param oldPolicy Old policy
     */
    public void onPolicyUpdate(MaaS360Policy newPolicy, MaaS360Policy oldPolicy) {
        FileLogger.debug(TAG, "Received policy update");
        // Only the workplace app uses policy for the gateway, and a null new policy is ignored.
        if (appType != AppType.WORKPLACE_APP || newPolicy == null) {
            FileLogger.debug(TAG, "Policy null or not relevant");
            return;
        }

        // Only a live or pending connection needs updating. setupGatewaySdk() reads the current
        // policy anyway when connecting later.
        if (connectionState == ConnectionState.STATE_CONNECTING ||
                connectionState == ConnectionState.STATE_CONNECTED) {
            FileLogger.debug(TAG, "Policy update relevant for MaaS360 Gateway");
            String appSdkNetworkGateWayGUID = getGatewayGuidForAppSdk();
            // The guid is derived again from the current country and policy. A disabled gateway or
            // a changed guid only disconnects; no reconnect is started here.
            if (!newPolicy.isMaaS360GatewayForAppSdkEnabled() ||
                    !appSdkNetworkGateWayGUID.equals(gatewayConnectionInfo.getGatewayConnectionGuid())) {
                // Gateway is disabled or changed so disconnect
                FileLogger.debug(TAG, "Gateway disabled/changed after policy update");
                disconnect();
                return;
            }

            // If Gateway is still enabled, update filters
            if (oldPolicy == null) {
                FileLogger.debug(TAG, "Old policy not present");
                // setupGatewaySdk() reads the lists from maaS360Sdk.getPolicy(), not from
                // newPolicy.
                setupGatewaySdk();
            } else {
                List<String> newProxyAllowedList = newPolicy.getProxyAllowedList();
                List<String> oldProxyAllowedList = oldPolicy.getProxyAllowedList();
                List<String> newProxyBlockedList = newPolicy.getProxyBlockedList();
                List<String> oldProxyBlockedList = oldPolicy.getProxyBlockedList();
                // List.equals is order-sensitive: [a, b] against [b, a] counts as a change. The
                // else-if means one setup covers both lists changing.
                if (!oldProxyAllowedList.equals(newProxyAllowedList)) {
                    FileLogger.debug(TAG, "Proxy allowed list changed after policy update");
                    setupGatewaySdk();
                } else if (!oldProxyBlockedList.equals(newProxyBlockedList)) {
                    FileLogger.debug(TAG, "Proxy blocked list changed after policy update");
                    setupGatewaySdk();
                }
            }
        } else {
            FileLogger.debug(TAG, "Policy not relevant");
            // Ignore policy update
        }
    }

    /**
     * Handles a browser app config update
     *
     * @param newBrowserAppConfig Newly received browser app config
     * @param oldBrowserAppConfig Old browser app config
     */
    public void onBrowserAppConfigUpdate(MaaS360BrowserAppConfig newBrowserAppConfig, MaaS360BrowserAppConfig oldBrowserAppConfig) {
        FileLogger.debug(TAG, "Received browser app config update");
        // Same flow as onPolicyUpdate(), but for the secure browser and its app config.
        if (appType != AppType.SECURE_BROWSER || newBrowserAppConfig == null) {
            FileLogger.debug(TAG, "Browser app config null or not relevant");
            return;
        }

        if (connectionState == ConnectionState.STATE_CONNECTING ||
                connectionState == ConnectionState.STATE_CONNECTED) {
            FileLogger.debug(TAG, "Browser app config update relevant for MaaS360 Gateway");
            String browserNetworkGateWayGUID = getGatewayGuidForBrowser();
            if (!newBrowserAppConfig.isMaaS360GatewayForIntranetAccessEnabled() ||
                    !browserNetworkGateWayGUID.equals(gatewayConnectionInfo.getGatewayConnectionGuid())) {
                // Gateway is disabled or changed so disconnect
                FileLogger.debug(TAG, "Gateway disabled/changed after browser app config update");
                disconnect();
                return;
            }

            // If Gateway is still enabled, update filters
            if (oldBrowserAppConfig == null) {
                FileLogger.debug(TAG, "Old browser app config not present");
                setupGatewaySdk();
            } else {
                List<String> newProxyAllowedList = newBrowserAppConfig.getProxyAllowedList();
                List<String> oldProxyAllowedList = oldBrowserAppConfig.getProxyAllowedList();
                List<String> newProxyBlockedList = newBrowserAppConfig.getProxyBlockedList();
                List<String> oldProxyBlockedList = oldBrowserAppConfig.getProxyBlockedList();
                // Order-sensitive comparison as above. One setup covers a change in either list.
                if (!oldProxyAllowedList.equals(newProxyAllowedList)) {
                    FileLogger.debug(TAG, "Proxy allowed list changed after policy update");
                    setupGatewaySdk();
                } else if (!oldProxyBlockedList.equals(newProxyBlockedList)) {
                    FileLogger.debug(TAG, "Proxy blocked list changed after policy update");
                    setupGatewaySdk();
                }
            }
        } else {
            FileLogger.debug(TAG, "Browser app config not relevant");
            // Ignore browser app config update
        }
    }

    /**
     * Called when there is a change in Device network state
     *
     * @param newNetworkState New Network state
     * @param oldNetworkState Old Network state
     */
    public void onDeviceNetworkStateUpdate(MaaS360DeviceNetworkState newNetworkState, MaaS360DeviceNetworkState oldNetworkState) {
        FileLogger.debug(TAG, "Received device network state update");
        // Checked before the docs branch, so DocsGatewayManager never receives a null new state.
        if (newNetworkState == null) {
            FileLogger.debug(TAG, "Device network state update null");
            return;
        }

        if (appType == AppType.DOCS) {
            DocsGatewayManager.getInstance().onDeviceNetworkStateChanged(newNetworkState, oldNetworkState);
            return;
        }

        if (connectionState == ConnectionState.STATE_CONNECTING ||
                connectionState == ConnectionState.STATE_CONNECTED) {
            FileLogger.debug(TAG, "Device network state update relevant for MaaS360 Gateway");
            // A null old state counts as a change, so the proxy mode is set from the new state
            // alone.
            if (oldNetworkState == null ||
                    newNetworkState.isInCorpNetwork() != oldNetworkState.isInCorpNetwork()) {
                // If device corporate network state has changed, notify proxy
                if (newNetworkState.isInCorpNetwork()) {
                    // Inside the corporate network, requests are not routed to the gateway.
                    // Outside it, they are proxied.
                    FileLogger.debug(TAG, "Device in corp network. Disabling requests proxy to gateway");
                    getProvider().disable();
                } else {
                    FileLogger.debug(TAG, "Device not in corp network. Enabling requests proxy to gateway");
                    getProvider().enable();
                }
            } else if (oldNetworkState != null &&
                    !newNetworkState.getCurrentCountryCode().equals(oldNetworkState.getCurrentCountryCode())) {
                // Disconnect only if the gateway guid for the current country code
                // is different than the currently connected gateway
                String gatewayGuid = getGatewayGuid();
                // A new country that maps to the same guid keeps the connection. A different guid
                // disconnects without reconnecting.
                if (!gatewayGuid.equals(gatewayConnectionInfo.getGatewayConnectionGuid())) {
                    FileLogger.debug(TAG, "Gateway changed due to change in current country");
                    disconnect();
                }
            }
        } else {
            FileLogger.debug(TAG, "Device network state update not relevant");
            // Ignore device network state update
        }
    }

    /**
     * Called when connection info is received from MaaS360 App
     *
     * @param connectionInfo Connection Info object
     */
    public void updateGatewayConnectionInfo(MaaS360GatewayConnectionInfo connectionInfo) {
        // Docs receives every update, including a null one.
        if (appType == AppType.DOCS) {
            DocsGatewayManager.getInstance().updateConnectionInfo(connectionInfo);
            return;
        }

        // Stays null for a state the switch does not list, and such a reply then takes the
        // disconnect branch below.
        ConnectionState newConnectionState = null;
        // A null reply is ignored and changes nothing.
        if (connectionInfo != null) {
            try {
                // Store connection info
                gatewayConnectionInfo = connectionInfo;

                // Map the MaaS360GatewayConnectionInfo state to ConnectionState
                switch (connectionInfo.getState()) {
                    case NOT_CONNECTED:
                    case FAILED:
                        newConnectionState = ConnectionState.STATE_DISCONNECTED;
                        break;

                    case FAILED_AUTH:
                        newConnectionState = ConnectionState.STATE_FAILED_AUTH;
                        break;

                    case CONNECTED:
                        newConnectionState = ConnectionState.STATE_CONNECTED;
                        break;

                    case FAILED_TIMED_OUT:
                        newConnectionState = ConnectionState.STATE_REQUEST_TIMED_OUT;
                        break;

                    case FAILED_NO_CONNECTION:
                        newConnectionState = ConnectionState.STATE_FAILED_NO_CONNECTION;
                        break;

                    case FAILED_BLOCKED:
                        newConnectionState = ConnectionState.STATE_FAILED_BLOCKED;
                        break;

                    case CANCELLED:
                        newConnectionState = ConnectionState.STATE_CANCELLED;
                        break;

                    case FAILED_TIMESTAMP:
                        newConnectionState = ConnectionState.STATE_FAILED_TIMESTAMP;
                        break;
                }

                // Forward the authentication data to Gateway library
                MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
                // Only a connection that was requested or is live reacts to the reply.
                if (connectionState == ConnectionState.STATE_CONNECTING ||
                        connectionState == ConnectionState.STATE_CONNECTED) {
                    // Cancel timer
                    if (timer != null) {
                        // Cancelled and dropped once a reply arrives, so a later reply does not
                        // cancel it again.
                        timer.cancel();
                        timer = null;
                    }

                    if (newConnectionState == ConnectionState.STATE_CONNECTED) {
                        // State is set before setupGatewaySdk() and before notifying, so both see
                        // CONNECTED.
                        connectionState = newConnectionState;
                        if (setupGatewaySdk()) {
                            maaS360Sdk.getListener().onConfigChanged(newConnectionState);
                        } else {
                            disconnect();
                        }
                    } else {
                        // Clears the info just stored and notifies the mapped failure state.
                        disconnectWithState(newConnectionState);
                        if (reconnectPending) {
                            // Cleared before reconnect() so a second failure reply does not
                            // trigger another reconnect. reconnect() does not return early,
                            // because disconnectWithState() has just set DISCONNECTED.
                            reconnectPending = false;
                            reconnect();
                        }
                    }
                }
            } catch (SdkNotActivatedException sne) {
                FileLogger.error(TAG, "MaaS360SDKNotActivatedException - updateMaaS360GatewayConnectionInfo");
            } catch (Exception e) {
                FileLogger.error(TAG, e);
            }
        }
    }

    /**
     * Check if a gateway with the given guid is the currently active gateway
     *
     * @param gatewayGuid Gateway guid
     * @return true if Gateway guid is currently active
     */
    public boolean isCurrentGateway(String gatewayGuid) {
        if (appType == AppType.DOCS) {
            // For docs, the guid is checked among DocsGatewayManager's connections.
            return DocsGatewayManager.getInstance().hasConnectionInfo(gatewayGuid);
        }
        // False without stored info. A null guid argument also gives false through equals.
        return (gatewayConnectionInfo != null &&
                gatewayConnectionInfo.getGatewayConnectionGuid().equals(gatewayGuid));
    }

    //region Private helper methods...

    private boolean setupGatewaySdk() {
        boolean isSetup = false;
        try {
            FileLogger.debug(TAG, "Setting up gateway SDK");
            MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
            // The provider gets BROWSER only for the secure browser; every other app type gets
            // APPSDK.
            if ((appType == AppType.SECURE_BROWSER)) {
                getProvider().setConfigProvider(AppType.BROWSER);
            } else {
                getProvider().setConfigProvider(AppType.APPSDK);
            }

            // Populate the ConfigInfo Object from MaaS360GatewayConnectionInfo object
            GatewayConfig configInfo = new GatewayConfig();

            // Set the appropriate Gateway Mode and Guid based on connection info
            if (MaaS360GatewayConnectionInfo.GatewayConnectionMode.DIRECT ==
                    gatewayConnectionInfo.getGatewayConnectionMode()) {
                configInfo.mode = GatewayMode.GATEWAY;
            } else {
                configInfo.mode = GatewayMode.RELAY;
            }
            configInfo.guid = gatewayConnectionInfo.getGatewayConnectionGuid();

            // Extract and set Gateway URL
            URI gatewayURl = new URI(gatewayConnectionInfo.getGatewayConnectionUrl());
            configInfo.uri = gatewayURl;

            // Decode Session key and Initial Vector from Connection Info
            // and set the byte arrays to the gateway config
            configInfo.key = Base64.decode(
                    gatewayConnectionInfo.getSessionKey(), Base64.DEFAULT);
            configInfo.iv = Base64.decode(
                    gatewayConnectionInfo.getInitVector(), Base64.DEFAULT);

            // Set device CSN
            configInfo.deviceId = maaS360Sdk.getMaasContext().getDeviceCsn();

            // Set Auth tokens
            configInfo.relayToken = gatewayConnectionInfo.getRelayAuthToken();
            // A missing relay token becomes an empty string. The gateway token is passed on as
            // received, possibly null.
            if (configInfo.relayToken == null) {
                configInfo.relayToken = "";
            }
            configInfo.gatewayToken = gatewayConnectionInfo.getGatewayAuthToken();

            if (appType == AppType.SECURE_BROWSER) {
                // Set browser identifier
                configInfo.identifier = "BROWSER_IDENTIFIER";

                // Get Patterns for allowed and blocked lists from browser App Config
                MaaS360BrowserAppConfig browserAppConfig = maaS360Sdk.getBrowserAppConfig();
                // A null browser config throws NullPointerException here. It is caught below and
                // setup returns false.
                configInfo.urlPatterns = compilePatterns(browserAppConfig.getProxyAllowedList());
                configInfo.blockedUrlPatterns = compilePatterns(browserAppConfig.getProxyBlockedList());
            } else {
                // Set App identifier
                configInfo.identifier = "APP_SDK_IDENTIFIER";

                // Get patterns for allowed and blocked list from Policy Config
                MaaS360Policy maaS360Policy = maaS360Sdk.getPolicy();
                // A null policy is likewise caught below and makes setup return false.
                configInfo.urlPatterns = compilePatterns(maaS360Policy.getProxyAllowedList());
                configInfo.blockedUrlPatterns = compilePatterns(maaS360Policy.getProxyBlockedList());
            }

            // Set SSL Trusted sites
            configInfo.trustedHosts = gatewayConnectionInfo.getSSLTrustedSites();

            // Set the retrieved config info
            List<GatewayConfig> configInfoList = new ArrayList<>();
            // The provider takes a list, but only one config is built per app.
            configInfoList.add(configInfo);
            getProvider().addConnectionParams(configInfoList);

            // Set whether Gateway pinning is enabled
            getProvider().setClientCertEnabled(gatewayConnectionInfo.isGatewayPinningEnabled());
            // Set the Gateway Pinning certificates
            getProvider().setRootCertificates(gatewayConnectionInfo.getGatewayPinningCerts());
            // Set the Proxy Pinning certificates
            getProvider().setClientCertificates(gatewayConnectionInfo.getProxyPinningCerts());
            // Set the client certificate for proxy authentication
            getProvider().setIdentity(gatewayConnectionInfo.getClientCertificate());
            // Set the password to the client certificate
            getProvider().setPassword(gatewayConnectionInfo.getClientCertificatePwd());
            // Set the auth response callback listener
            getProvider().setEventListener(authCallback);
            // Set the site cert is not trusted callback listener
            getProvider().setStatusListener(resourceCallback);

            // Start the gateway connection
            proxyPort = getProvider().startProxy(-1);
            // Matches onDeviceNetworkStateUpdate(): inside the corporate network the proxy is
            // turned off right after connecting.
            if (maaS360Sdk.getNetworkState().isInCorpNetwork()) {
                getProvider().disable();
            }
            isSetup = true;
        } catch (Exception e) {
            FileLogger.error(TAG, e);
        }
        return isSetup;
    }

    /**
     * Returns the MaaS360 gateway guid for the current app type.
     *
     * @return MaaS360 gateway guid
     */
    private String getGatewayGuid() {
        if (appType == AppType.SECURE_BROWSER) {
            return getGatewayGuidForBrowser();
        } else if (appType == AppType.WORKPLACE_APP) {
            return getGatewayGuidForAppSdk();
        }
        // Docs and any other app type get null. Docs guids are managed by DocsGatewayManager.
        return null;
    }

    /**
     * Get Gateway Guid for Secure Browser
     *
     * @return the regional gateway guid for the current country if available, otherwise the default
     */
    private String getGatewayGuidForBrowser() {
        String gatewayGuid = null;
        try {
            MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(true);
            MaaS360BrowserAppConfig browserAppConfig = maaS360Sdk.getBrowserAppConfig();
            // A missing network state or country code falls through to the default gateway.
            String currentCountryCode = maaS360Sdk.getNetworkState() != null ?
                    maaS360Sdk.getNetworkState().getCurrentCountryCode()
                    : null;

            if (!TextUtils.isEmpty(currentCountryCode) &&
                    browserAppConfig.getRegionalMaaS360EnterpriseGateways().size() > 0) {
                for (Map.Entry<String, String> entry :
                        browserAppConfig.getRegionalMaaS360EnterpriseGateways().entrySet()) {
                    // Case-insensitive match: "us" selects the entry with key "US". The first
                    // matching entry in iteration order wins.
                    if (currentCountryCode.equalsIgnoreCase(entry.getKey())) {
                        // Use regional gateway
                        FileLogger.debug(TAG, "Using regional gateway for country: ", entry.getKey());
                        return entry.getValue();
                    }
                }
            }
            // Use default gateway
            FileLogger.debug(TAG, "Using default gateway");
            // Used when the country is empty, the regional map is empty, or no key matches. Null
            // is returned if the SDK is not activated.
            gatewayGuid = browserAppConfig.getDefaultMaaS360EnterpriseGateway();
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "MaaS360SDKNotActivatedException - getGatewayGuidForBrowser");
        }
        return gatewayGuid;
    }

    /**
     * Get the Gateway guid for App Sdk Use case
     *
     * @return the regional gateway guid for the current country if available, otherwise the default
     */
    private String getGatewayGuidForAppSdk() {
        String gatewayGuid = null;
        try {
            MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(true);
            MaaS360Policy maaS360Policy = maaS360Sdk.getPolicy();
            String currentCountryCode = maaS360Sdk.getNetworkState() != null ?
                    maaS360Sdk.getNetworkState().getCurrentCountryCode()
                    : null;

            // A missing country code or an empty regional map goes straight to the default
            // gateway.
            if (!TextUtils.isEmpty(currentCountryCode) &&
                    maaS360Policy.getRegionalMaaS360EnterpriseGateways().size() > 0) {
                for (Map.Entry<String, String> entry :
                        maaS360Policy.getRegionalMaaS360EnterpriseGateways().entrySet()) {
                    // Case-insensitive match, as for the browser. The first matching entry in
                    // iteration order wins.
                    if (currentCountryCode.equalsIgnoreCase(entry.getKey())) {
                        FileLogger.debug(TAG, "Using regional gateway for country: ", entry.getKey());
                        return entry.getValue();
                    }
                }
            }
            // Use default gateway
            FileLogger.debug(TAG, "Using default gateway");
            gatewayGuid = maaS360Policy.getDefaultMaaS360EnterpriseGateway();
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "MaaS360SDKNotActivatedException - getGatewayGuidForAppSDK");
        }
        return gatewayGuid;
    }

    //endregion
}
