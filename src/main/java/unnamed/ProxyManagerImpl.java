/*
 * Holds the gateway proxy's shared state in one static instance: connection configs keyed by
 * identifier, certificate lists, listeners, credentials and the local NioService server.
 * startProxy builds two SSL contexts and starts the server. One is a client context from a PKCS12
 * store; the other is a server context chosen by clientCertEnabled and the identity/password pair.
 * It then binds the requested port, falling back to any free port, and stop tears the server down
 * and resets port to -1. addConnectionParams merges configs by identifier and swaps in a fresh
 * list, which the URL lookups scan, matching allowed patterns and then dropping configs whose
 * blocked patterns also match. Identity, password and clientCertEnabled should be set before the
 * first startProxy, because the server context is cached on its first build.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Single shared object: the constructor is private and INSTANCE is the only place one is created,
 * so every caller shares this state.
 */
public class ProxyManagerImpl implements DataProvider {

    private static final String LOG_TAG = "MaaS360GatewaySDK";
    private static final String SSL_CONTEXT_PROTOCOL = "TLS";
    private static final String IMPL_TAG = "MaaS360GatewaySDKImpl";
    public static DataProvider INSTANCE = new ProxyManagerImpl();

    /**
     * Static, so shared across the process; each context is built at most once and then returned
     * by every later build call.
     */
    private static SSLContext pkcs12SslContext;
    private static SSLContext defaultSslContext;
    private static SSLContext clientSslContext;

    /**
     * -1 means no port is bound; startProxy and stop treat a port other than -1 together with a
     * non-null server as running.
     */
    private int port = - 1;
    private NioService server = null;
    private GatewayAuthListener eventListener = null;
    private CertTrustCallback statusListener = null;
    private boolean clientCertEnabled;
    private boolean enabled;
    private String identity;
    private String password;

    private AppType configProvider;

    /**
     * Guards paramsByIdentifier and the swap of connectionParams; readers take it only to fetch
     * the current list reference.
     */
    private final Object lock = new Object();
    private List < GatewayConfig > connectionParams = new ArrayList < GatewayConfig >
            (0);
    /**
     * Keyed by GatewayConfig.identifier, so it holds one config per identifier; a later config for
     * the same identifier replaces the earlier one.
     */
    private Map < String, GatewayConfig > paramsByIdentifier = new HashMap < String, GatewayConfig
            > (10);

    private List<X509Certificate> rootCertificates = new ArrayList<X509Certificate>();
    private List<X509Certificate> clientCertificates = new ArrayList<X509Certificate>();

    /**
     * getter for client certs
     * @return - list of client certificates
     */
    @Override
    public List<X509Certificate> getClientCertificates()
    {
        return clientCertificates;
    }

    /**
     * getter for root certificates
     * @return - list of root certificates
     */
    @Override
    public List<X509Certificate> getRootCertificates()
    {
        return rootCertificates;
    }

    @Override
    public boolean isClientCertEnabled()
    {
        return clientCertEnabled;
    }

    /**
     * getter for connection params
     * @return - list of proxy/gateway connection Params
     */
    @Override
    public List<GatewayConfig> getConnectionParams()
    {
        return connectionParams;
    }

    /**
     * Try to start a NIOserver.
     * If localEndPoint is specified we try to configure server based on port /otherwise based on free port.
     */
    private boolean tryStartServer(int localEndPoint) throws IOException {
        boolean started = false;

        // -1 means no port was asked for; null is then passed to listen, the case startProxy's
        // fallback relies on to get a free port.
        InetSocketAddress requestedPort = -1 != localEndPoint ? new InetSocketAddress(localEndPoint) : null;

        try {
            port = server.listen(requestedPort).getLocalAddress().getPort();
            started = true;
        } catch (Exception e) {
            FileLogger.error(IMPL_TAG, e, "Error in starting server on port" + localEndPoint);
            // A failure on a requested port is only logged and reported as false so the caller can
            // retry; with -1 there is no fallback left, so the exception propagates.
            if (-1 == localEndPoint) {
                throw e;
            }
        }

        return started;
    }

    /**
     * start the proxy on a specific port
     */
    @Override
    public int startProxy(int localEndPoint) throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        FileLogger.debug(LOG_TAG, "Starting Gateway SDK proxy");

        // Already running: only the SSL contexts are handed to the server again, and since both
        // builders return their cached contexts after the first build, the same instances come
        // back. The port and the enabled flag stay as they are.
        if (-1 != port && null != server) {
            FileLogger.debug(LOG_TAG, "Refreshing Gateway SDK SSL context");
            server.setSslContexts(buildClientSslContext(), buildSslContext());
        } else {
            // The server is created and started before any port is bound, and it is kept across a
            // failed bind on a requested port so the fallback reuses it.
            if (null == server) {
                server = new NioService(buildClientSslContext(), buildSslContext());
                server.start();
            }
            // Example: startProxy(8080) with 8080 taken logs the error, gets false, then calls
            // tryStartServer(-1), which binds a free port such as 41000, and that number is
            // returned. startProxy(-1) gets no second try.
            if (!tryStartServer(localEndPoint) && localEndPoint != -1) {
                tryStartServer(-1); // Use any free port
            }

            // No port bound: the server is stopped and dropped so the next call builds a fresh
            // one, and -1 is returned.
            if (-1 == port) {
                server.stop();
                server = null;
            }

            // Only this start path sets enabled; the refresh path above leaves an earlier
            // disable() in effect.
            enable();
        }

        return port;
    }

    /**
     * stop the proxy
     */
    @Override
    public void stop() {
        FileLogger.debug(LOG_TAG, "Stopping Gateway SDK proxy");
        // Acts only when running; shutdown errors are logged and swallowed so port and server are
        // reset even when stopping fails.
        if (-1 != port && null != server) {
            try {
                server.stop();
            } catch (Exception ignore) {
                FileLogger.warn(IMPL_TAG, ignore, "Error during NIOService shutdown");
            }
            port = -1;
            server = null;
        }
    }

    /**
     * Set the event listener
     */
    @Override
    public void setEventListener(GatewayAuthListener eventListener) {
        // Null is ignored, so this setter cannot clear the listener; setStatusListener below does
        // accept null.
        if (null != eventListener) {
            this.eventListener = eventListener;
        }
    }

    /**
     * getter for event listener
     * @return - the GatewayAuthListener
     */
    @Override
    public GatewayAuthListener getEventListener() {
        return eventListener;
    }

    /**
     * setter for the status listener
     */
    @Override
    public void setStatusListener(CertTrustCallback statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * getter for the status listener
     * @return - the cerTrustCallback
     */
    @Override
    public CertTrustCallback getStatusListener() {
        return statusListener;
    }

    /**
     * find the config params by identifier
     * @return - the GatewayConfig
     */
    @Override
    public GatewayConfig findByIdentifier(String gatewayIdentifier) {
        for (GatewayConfig gwConfig :
                getConnectionParamsCollection()) {
            // Identifiers are unique in the list because it is built from the identifier-keyed
            // map, so the first match is the only one; null comes back when none matches.
            if (gwConfig.identifier.equals(gatewayIdentifier)) {
                return gwConfig;
            }
        }
        return null;
    }

    /**
     * add connection params
     * @param connectionParams - list of GatewayConfig (s)
     */
    @Override
    public void addConnectionParams(List<GatewayConfig> connectionParams) {
        // Merges rather than replaces: identifiers absent from the argument keep their old
        // configs. Example: with a and b stored, adding b2 (identifier b) and c leaves a, b2 and
        // c. The list is rebuilt inside the lock, so readers see the old or the complete new list.
        synchronized (lock) {
            for (GatewayConfig gwConfig : connectionParams) {
                paramsByIdentifier.put(gwConfig.identifier, gwConfig);
                FileLogger.debug(LOG_TAG, "Setting proxy connection params for identifier: ", gwConfig.identifier);
            }
            refreshConnectionParams();
        }
    }

    /**
     * Call only with lock held. The new list follows HashMap iteration order, not the order
     * configs were added, and that order decides which config findParamsForUrl returns first.
     */
    private void refreshConnectionParams() {
        connectionParams = new ArrayList < GatewayConfig >
                (paramsByIdentifier.values());
    }

    public Collection < GatewayConfig > getConnectionParamsCollection() {
        // The lock only makes the latest list reference visible; callers iterate it outside the
        // lock, which is why this class swaps the list instead of editing it.
        synchronized (lock) {
            return connectionParams;
        }
    }

    /**
     * getter for params for a given url
     * @return - the gateway Config for a given url pattern
     */
    @Override
    public GatewayConfig findParamsForUrl(String requestUrl) {
        GatewayConfig result = null;

        if (null != requestUrl) {
            for (GatewayConfig proxyConnectionParams :
                    getConnectionParamsCollection()) {
                for (Pattern pattern : proxyConnectionParams.urlPatterns) {
                    if (pattern.matcher(requestUrl).matches()) {
                        result = proxyConnectionParams;
                        break;
                    }
                }
                if (result != null) {
                    for (Pattern pattern : proxyConnectionParams.blockedUrlPatterns) {
                        if (pattern.matcher(requestUrl).matches()) {
                            FileLogger.info(LOG_TAG, "Request blocked by proxy list: ", requestUrl);
                            result = null;
                            break;
                        }
                    }
                }
                if (null != result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * get all params for a given url pattern
     * @return - list of GatewayConfig
     */
    @Override
    public List<GatewayConfig> findAllParamsForUrl(String requestUrl) {
        // Same allow-then-block test as findParamsForUrl, but it collects every passing config in
        // list order; the result is empty, not null, for a null URL or no match.
        List<GatewayConfig> result = new ArrayList<>();

        if (null != requestUrl) {
            for (GatewayConfig proxyConnectionParams :
                    getConnectionParamsCollection()) {
                boolean matched = false;
                for (Pattern pattern : proxyConnectionParams.urlPatterns) {
                    if (pattern.matcher(requestUrl).matches()) {
                        matched = true;
                        break;
                    }
                }

                if (matched) {
                    for (Pattern pattern : proxyConnectionParams.blockedUrlPatterns) {
                        if (pattern.matcher(requestUrl).matches()) {
                            FileLogger.info(LOG_TAG, "Request blocked by proxy list: ", requestUrl);
                            matched = false;
                            break;
                        }
                    }
                }

                if (matched) {
                    result.add(proxyConnectionParams);
                }
            }
        }

        return result;
    }

    private SSLContext buildClientSslContext() throws IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {
        // Built once per process from a PKCS12 store decoded from the Base64 text given by getSck
        // and opened with the password from getSpk; the same password unlocks the keys in
        // KeyManagerFactory.init.
        if (null == clientSslContext) {
            clientSslContext = SSLContext.getInstance(SSL_CONTEXT_PROTOCOL);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore pkcs12KeyStore = KeyStore.getInstance("PKCS12");
            char[] keyKey = MaaS360AppUtils.getSpk().toCharArray();
            byte [] crt = Base64.decode(MaaS360AppUtils.getSck(), Base64.DEFAULT);
            InputStream keyInput = new ByteArrayInputStream(crt);
            pkcs12KeyStore.load(keyInput, keyKey);
            keyManagerFactory.init(pkcs12KeyStore, keyKey);

            // Null trust managers and random source make SSLContext use the platform defaults;
            // only the key managers come from the store.
            clientSslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        }
        return clientSslContext;
    }

    private SSLContext buildSslContext() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
    {
        SSLContext result;

        boolean hasCredentials = hasCredentials();

        // With neither client certificates nor identity and password, the platform default context
        // is used; otherwise SslHelper builds a PKCS12 context from identity and password. Each
        // branch caches its context on first use, so later changes to identity or password do not
        // rebuild it.
        if (!clientCertEnabled && !hasCredentials) {
            if (null == defaultSslContext) {
                defaultSslContext = SSLContext.getDefault();
            }
            result = defaultSslContext;
        } else {
            if (null == pkcs12SslContext) {
                pkcs12SslContext =
                        SslHelper.createSslContextFromPem("PKCS12", this.identity, this.password,
                                clientCertEnabled, clientCertEnabled);
            }
            result = pkcs12SslContext;
        }

        return result;
    }

    private boolean hasCredentials() {
        // TextUtils.isEmpty counts null and the empty string as empty, so both fields need at
        // least one character.
        return !TextUtils.isEmpty(this.identity) && !TextUtils.isEmpty(this.password);
    }

    /**
     * using a keystore to protect the proxy
     */
    @Override
    public void setClientCertEnabled(boolean clientCertEnabled) {
        this.clientCertEnabled = clientCertEnabled;

        // Registers or removes the default event callback with CertPinningHelper; the server SSL
        // context follows this flag only when startProxy next builds it.
        if (this.clientCertEnabled) {
            CertPinningHelper.getInstance().addCallback(ProxyEventTypes.getDefault());
        } else {
            CertPinningHelper.getInstance().removeCallback(ProxyEventTypes.getDefault());
        }
    }

    /**
     * set root certificates
     */
    @Override
    public void setRootCertificates(List<X509Certificate> rootCertificates)
    {
        this.rootCertificates = rootCertificates;
        // Refresh runs after the field is replaced, so a read through getRootCertificates during
        // it sees the new list.
        CertPinningHelper.getInstance().refresh();
    }

    /**
     * set client certificates
     */
    @Override
    public void setClientCertificates(List<X509Certificate> clientCertificates)
    {
        this.clientCertificates = clientCertificates;
        CertPinningHelper.getInstance().refresh();
    }

    /**
     * enable the proxy
     */
    @Override
    public void enable() {
        // Only sets the flag; the server and its port are not touched.
        this.enabled = true;
    }

    /**
     * disable the proxy
     */
    @Override
    public void disable() {
        this.enabled = false;
    }

    /**
     * get the proxy enabled value
     * @return - value of is proxy enabled
     */
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * gets a config provider
     * @return - the configProvider
     */
    @Override
    public AppType getConfigProvider() {
        return configProvider;
    }

    /**
     * set config provider
     */
    @Override
    public void setConfigProvider(AppType configProvider) {
        this.configProvider = configProvider;
    }

    /**
     * sets the identity for ssl communication with the proxy
     */
    @Override
    public void setIdentity(String identity) {
        // Read by buildSslContext, which caches its context on first build, so identity and
        // password should be set before the first startProxy.
        this.identity = identity;
    }

    /**
     * sets the password for ssl communication with the proxy
     */
    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    private ProxyManagerImpl() {

    }
}
