/*
 * Gathers what the local gateway proxy needs: gateway configurations for routing request URLs,
 * root and client certificates, the identity and password, and the listeners for authentication
 * events and untrusted certificates. startProxy opens the listening port and stop shuts it down,
 * while enable, disable and isEnabled track whether the proxy is on. findParamsForUrl gives one
 * configuration for a URL and findAllParamsForUrl gives every match.
 */
package unnamed;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The local gateway proxy as the gateway managers and the proxy channels see it: its routes,
 * certificates, credentials, listeners and the proxy server itself. ProxyManagerImpl.INSTANCE.
 */
public interface DataProvider {
    List<X509Certificate> getClientCertificates();

    List<X509Certificate> getRootCertificates();

    boolean isClientCertEnabled();

    /**
     * Holds the configurations the URL lookups search through.
     */
    List<GatewayConfig> getConnectionParams();

    /** Starts the proxy on localEndPoint (-1: any free port) and returns the port, -1 if none. */
    int startProxy(int localEndPoint) throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException;

    void stop();

    /**
     * Receives the gateway authentication events.
     */
    void setEventListener(GatewayAuthListener eventListener);

    GatewayAuthListener getEventListener();

    /**
     * Receives reports of sites whose certificate the gateway does not trust.
     */
    void setStatusListener(CertTrustCallback statusListener);

    CertTrustCallback getStatusListener();

    /**
     * Looks up a configuration by its gateway identifier instead of by URL.
     */
    GatewayConfig findByIdentifier(String gatewayIdentifier);

    /**
     * Adds configurations to the set that the URL and identifier lookups search.
     */
    void addConnectionParams(List<GatewayConfig> connectionParams);

    GatewayConfig findParamsForUrl(String requestUrl);

    List<GatewayConfig> findAllParamsForUrl(String requestUrl);

    /** Pins the gateway and proxy certificates and authenticates to the gateway. */
    void setClientCertEnabled(boolean clientCertEnabled);

    void setRootCertificates(List<X509Certificate> rootCertificates);

    void setClientCertificates(List<X509Certificate> clientCertificates);

    void enable();

    void disable();

    boolean isEnabled();

    AppType getConfigProvider();

    void setConfigProvider(AppType configProvider);

    /**
     * The identity and password are set separately; both are needed before gateway authentication.
     */
    void setIdentity(String identity);

    void setPassword(String password);
}
