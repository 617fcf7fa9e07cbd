/*
 * Builds pin groups from the proxy manager's current gateway configuration on every call, keeping
 * no state; the one INSTANCE is shared. The root certificates are pinned for every gateway host,
 * and the client certificates become the SSL proxy pins.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pin source of the gateway proxy, registered with CertPinningHelper while gateway pinning is on:
 * the gateway pinning certificates for the host of each gateway route, and the proxy pinning
 * certificates as SSL proxy pins.
 */
public class ProxyEventTypes implements CertPinningCallback {

    private static final String TAG = "MaaS360GatewaySDK";
    private static final ProxyEventTypes INSTANCE = new ProxyEventTypes();

    public static ProxyEventTypes getDefault() {
        return INSTANCE;
    }

    private ProxyEventTypes() {
    }

    @Override
    public void onHostChanged(String host) {
        FileLogger.warn(TAG, "Gateway pinning failed for host: ", String.valueOf(host));
    }

    @Override
    public List<CertificatePins> getCertEntries() {
        DataProvider provider = ProxyManagerImpl.INSTANCE;
        List<CertificatePins> entries = new ArrayList<CertificatePins>();
        Map<String, List<X509Certificate>> gatewayCerts = new HashMap<String, List<X509Certificate>>();
        List<X509Certificate> rootCertificates = provider.getRootCertificates();
        // Without root certificates no gateway host is pinned, even when routes exist.
        if (rootCertificates != null && !rootCertificates.isEmpty()) {
            for (GatewayConfig config : provider.getConnectionParams()) {
                if (config.uri != null && config.uri.getHost() != null) {
                    // Hosts are stored lowercased and all share one certificate list; two routes
                    // with the same host leave one entry.
                    gatewayCerts.put(config.uri.getHost().toLowerCase(), rootCertificates);
                }
            }
        }
        // An empty group is skipped, so with neither kind of certificate the result is an empty
        // list.
        if (!gatewayCerts.isEmpty()) {
            entries.add(new CertificatePins(PinnedCertGroup.GATEWAY, gatewayCerts));
        }
        List<X509Certificate> proxyCerts = provider.getClientCertificates();
        if (proxyCerts != null && !proxyCerts.isEmpty()) {
            entries.add(new CertificatePins(PinnedCertGroup.SSL_PROXY, proxyCerts));
        }
        return entries;
    }
}
