/*
 * Builds TLS contexts, socket factories and an Apache HttpClient pooling connection manager.
 * createHttpClient registers plain http on port 80 and https on port 443. The https factory comes
 * from createSocketFactory, which uses createSslContext: a TLS context whose only trust manager is
 * a PinningTrustManager, wrapped in a FilteringTrustManager when a filter is given, and whose key
 * managers come from the given key store for client certificates. createSslContextFromPem decodes
 * a Base64 key store and then builds either that pinning context or one on the default trust
 * store. Failures while building a context surface as the unchecked SSLInitializationException.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLInitializationException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Various functions to help working with SSL connections.
 */
public class SslHelper {

    private static final String TAG = SslHelper.class.getSimpleName();

    /**
     * Creates an SSL context with the given {@code keyStore} and a
     * {@link PinningTrustManager} without strict pinning.
     * 
     * @throws SSLInitializationException
     *             if problems are encountered initializing the trust manager or
     *             SSL context.
     */
    public static SSLContext createSslContext(KeyStore keyStore, String keyStorePassword, TrustManagerFilter trustManagerFilter) {
        // Uses non-strict pinning, so pins apply only to hosts that have pins of their own.
        return createSslContext(keyStore, keyStorePassword, trustManagerFilter , false);
    }

    public static SSLContext createSslContext(KeyStore keyStore, String keyStorePassword, TrustManagerFilter trustManagerFilter , boolean strictCertPinning) {
        try {
            String clientMethod = "TLS";
            TrustManager[] trustManagers = new TrustManager[1];
            // No always-trust certificate is given, so a chain is accepted only by a pin match or
            // by the default checks.
            trustManagers[0] = new PinningTrustManager(null , strictCertPinning);
            // With a null filter the array comes back unchanged.
            trustManagers = wrapTrustManagers(trustManagers, trustManagerFilter);
            SSLContext context = SSLContext.getInstance(clientMethod);
            // Passing null as the last argument makes the context use the default SecureRandom.
            context.init(createKeyManagers(keyStore, keyStorePassword), trustManagers, null);
            return context;
        } catch (Exception e) {
            // Every checked exception from setup is rethrown unchecked, with the original as its
            // cause.
            throw new SSLInitializationException("Failure initializing default SSL context", e);
        }
    }
    
    private static SSLContext createSslContextWithTrust(KeyStore keyStore, String keyStorePassword, KeyStore trustStore, TrustManagerFilter trustManagerFilter) {
        try {
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(algorithm);
            // A null trustStore makes the factory use the platform's default trust store; the only
            // caller shown passes null.
            trustFactory.init(trustStore);
            TrustManager[] trustManagers = trustFactory.getTrustManagers();
            trustManagers = wrapTrustManagers(trustManagers, trustManagerFilter);
            String clientMethod = "TLS";
            SSLContext context = SSLContext.getInstance(clientMethod);
            context.init(createKeyManagers(keyStore, keyStorePassword), trustManagers, null);
            return context;
        } catch (Exception e) {
            throw new SSLInitializationException("Failure initializing default SSL context", e);
        }
    }

    private static KeyManager[] createKeyManagers(KeyStore keyStore, String password) throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        String algorithm = KeyManagerFactory.getDefaultAlgorithm();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(algorithm);
        // A null password is passed on as a null char array rather than an empty one.
        factory.init(keyStore, password != null ? password.toCharArray() : null);
        return factory.getKeyManagers();
    }

    /**
     * If the TrustManagerFilter is not null, wrap all {@link X509TrustManager}s
     * with {@code FilteringTrustManager}
     */
    public static TrustManager[] wrapTrustManagers(TrustManager[] trustManagers, TrustManagerFilter trustManagerFilter) {
        // Replaces entries in place and returns the same array; entries that are not
        // X509TrustManager are left as they are.
        if (trustManagers != null && trustManagerFilter != null) {
            for (int i = 0; i < trustManagers.length; i++) {
                if (trustManagers[i] instanceof X509TrustManager) {
                    trustManagers[i] = new FilteringTrustManager((X509TrustManager) trustManagers[i], trustManagerFilter);
                }
            }
        }
        return trustManagers;
    }

    /**
     * This creates the connection manager for http and https based on the
     * HostVerifier and TrustManagerFilter given.
     * 
     * @param timeout
     *            Number of time units passed to the connection manager.
     * @param unit
     *            The time units that the previous param is in.
     * @param maxConnections
     *            The maximum number of connections.
     */
    public static ClientConnectionManager createHttpClient(long timeout, TimeUnit unit, int maxConnections, X509HostnameVerifier hostNameVerifier,
            TrustManagerFilter trustManagerFilter) {
        // No key store or password, so connections present no client certificate.
        return createHttpClient(timeout, unit, maxConnections, hostNameVerifier, trustManagerFilter, null, null);
    }

    /**
     * This creates the connection manager for http and https based on the
     * HostVerifier, TrustManagerFilter and KeyStore given.
     * 
     * @param timeout
     *            Number of time units passed to the connection manager.
     * @param unit
     *            The time units that the previous param is in.
     * @param maxConnections
     *            The maximum number of connections.
     * @param keyStore
     *            {@link KeyStore} with client certificate.
     * @param keyStorePassword
     *            Password for {@link KeyStore}.
     */
    public static ClientConnectionManager createHttpClient(long timeout, TimeUnit unit, int maxConnections, X509HostnameVerifier hostNameVerifier,
            TrustManagerFilter trustManagerFilter, KeyStore keyStore, String keyStorePassword) {

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        schemeRegistry.register(new Scheme("https", createSocketFactory(hostNameVerifier, trustManagerFilter, keyStore,
                keyStorePassword), 443));

        // This constructor takes timeout as how long a pooled connection may live before it is
        // dropped, not as a socket timeout.
        PoolingClientConnectionManager httpClient = new PoolingClientConnectionManager(schemeRegistry, timeout, unit);
        // Caps connections across all routes; the per-route limit stays at the library default.
        httpClient.setMaxTotal(maxConnections);

        return httpClient;
    }

    /**
     * Creates the connection manager with a timeout of 300 seconds and at most
     * 5 connections.
     */
    public static ClientConnectionManager createHttpClient(X509HostnameVerifier hostNameVerifier, TrustManagerFilter trustManagerFilter) {
        // 300 * 1000 ms is 300 seconds of connection lifetime.
        return createHttpClient(300 * 1000, TimeUnit.MILLISECONDS, 5, hostNameVerifier, trustManagerFilter);
    }

    /**
     * Create an SSL socket factory using the given {@code HostVerifier} and
     * an SSL context from {@link #createSslContext(KeyStore, String, TrustManagerFilter)}.
     */
    public static SSLSocketFactory createSocketFactory(X509HostnameVerifier hostnameVerifier, TrustManagerFilter trustManagerFilter, KeyStore keyStore,
            String keyStorePassword) {
        // Always builds the non-strict pinning context.
        SSLContext sslContext = createSslContext(keyStore, keyStorePassword, trustManagerFilter);
        // Wraps the JSSE socket factory so Apache HttpClient can use it with the given hostname
        // verifier.
        SSLSocketFactory socketFactory = new SSLSocketFactory(sslContext.getSocketFactory());
        socketFactory.setHostnameVerifier(hostnameVerifier);
        return socketFactory;
    }

    /**
     * Creates default Http client params.
     * 
     * @param userAgent
     *            HTTP user-agent header.
     */
    public static HttpParams createHttpParams(String userAgent) {
        final BasicHttpParams httpParams = new BasicHttpParams();
        // The same 300 000 ms is used below as both the connect timeout and the read timeout.
        final int timeout = 300 * 1000; // ms

        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // Sets the HttpCore default content charset by name.
        HttpProtocolParams.setContentCharset(httpParams, HTTP.DEF_CONTENT_CHARSET.name());
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(httpParams, userAgent);
        }
        return httpParams;
    }

    /**
     * Creates ssl context from a Base64 encoded keystore and password. Unless
     * {@code useDefaultTrustStore} is set, the trust managers of the default
     * {@link TrustManagerFactory} are used.
     * 
     * @param keyStoreType
     *            Type of the key store.
     * @param base64PemKeystore
     *            Base64 encoded client certificate key store.
     * @param keyStorePassword
     *            Password for the key store.
     */
    public static SSLContext createSslContextFromPem(String keyStoreType, String base64PemKeystore, String keyStorePassword,
            boolean useDefaultTrustStore, boolean strictCertPinning) throws IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {

        // keyStore is null when either the Base64 text or the password is empty, and the context
        // is then built with no client key material.
        KeyStore keyStore = loadKeyStore(keyStoreType, base64PemKeystore, keyStorePassword);

        SSLContext context = null;
        // true gives the PinningTrustManager context with the requested strictness. false gives a
        // context on the default trust store with no filter, where strictCertPinning is ignored.
        if (useDefaultTrustStore) {
            context = createSslContext(keyStore, keyStorePassword, null, strictCertPinning);
        } else {
            context = createSslContextWithTrust(keyStore, keyStorePassword, null, null);
        }

        return context;
    }

    public static KeyStore loadKeyStore(String keyStoreType, String base64PemKeystore, String keyStorePassword)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        
        // Returns null instead of throwing when either input is empty.
        if (TextUtils.isEmpty(base64PemKeystore) || TextUtils.isEmpty(keyStorePassword)) {
            return null;
        }
        InputStream is = null;
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Base64.decode throws IllegalArgumentException on malformed input.
        byte[] pemBuffer = Base64.decode(base64PemKeystore, Base64.DEFAULT);
        is = new ByteArrayInputStream(pemBuffer);
        // A wrong password or a damaged store usually makes load throw IOException.
        keyStore.load(is, keyStorePassword.toCharArray());
        return keyStore;
    }
}
