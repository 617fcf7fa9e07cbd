/*
 * Checks server certificates with pinning and falls back to the platform's default checks.
 * checkServerTrusted reads the host stored in RemoteHostHolder and decides whether pinning
 * applies: always under strict pinning, otherwise only when CertPinningHelper has pins for that
 * host. When pinning applies, a pin match accepts the chain and anything else throws. When it does
 * not, an equal always-trust leaf is accepted, and otherwise every default trust manager must
 * accept the chain. The stored host is cleared whatever the outcome. Client checks and accepted
 * issuers use only the default trust managers, which are rebuilt on every call.
 */
package unnamed;

import android.text.TextUtils;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust Manager implementation based on SSL certificate pinning.
 */
public class PinningTrustManager implements X509TrustManager {
    
    private static final String TAG = PinningTrustManager.class.getSimpleName();
    /**
     * Compared with equals against the leaf certificate only; null turns this shortcut off.
     */
    private final X509Certificate alwaysTrustCertificate; 
    private final boolean strictPinning; 
    
    /**
     * Instantiates a new Pinning trust manager object.
     *
     * @param certificate A specific certificate to always trust; 
     *        any such certificate will directly return success without further checks.
     * @param strictPinning pass TRUE to check the server certificate against all pinned
     *        certificates, FALSE to check it only against the certificates pinned for the
     *        request host, if there are any.
     */
    public PinningTrustManager(final X509Certificate certificate , boolean strictPinning) {
        alwaysTrustCertificate = certificate ;
        this.strictPinning = strictPinning ;    
    }
    
    /**
     * Check whether server certificates can be trusted.
     *
     * @param certs the SSL certs presented by the remote host
     * @param s the authentication type used
     * @throws CertificateException the certificate exception
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] certs, final String s) throws CertificateException {

        CertPinningHelper pinningHelper = null ; 
        boolean isCertSteeringEnabled = false ;
        
        try {
            // The host is cleared in the finally block, so each stored host serves a single check;
            // an empty host has no host pins, so only strict pinning applies pins then.
            String remoteHost = RemoteHostHolder.getRemoteHost();

            if ( ! TextUtils.isEmpty(remoteHost)) {
                // Lowercased before lookups, so a mixed-case host and its lowercase form find the
                // same pins.
                remoteHost = remoteHost.toLowerCase();
                FileLogger.info(TAG, "CP : Checking server certificate for request host: ", remoteHost);
            }   

            // The assert runs only when assertions are enabled; the check below always applies and
            // throws IllegalArgumentException, which is unchecked, rather than
            // CertificateException.
            assert (certs != null);
            if (certs == null) {
                FileLogger.error(TAG, "CP : X509Certificate array is null"); 
                throw new IllegalArgumentException("X509Certificate array is null");
            }

            assert (certs.length > 0);
            if (!(certs.length > 0)) {
                FileLogger.error(TAG, "CP : X509Certificate is empty"); 
                throw new IllegalArgumentException("X509Certificate is empty");
            }

            pinningHelper = CertPinningHelper.getInstance() ;

            // strict pinning always uses the pinned certificates; otherwise check
            // whether the endpoint is using cert steering
            if (strictPinning) {
                isCertSteeringEnabled = true ;
            } else if (pinningHelper.hasPinsForHost(remoteHost)) {
                isCertSteeringEnabled = true ;
            }   

            boolean isTrusted = false;
            if (isCertSteeringEnabled) {
                // If strict pinning is required, compare against all pinned certificates
                if (strictPinning) {
                    // certs[0] is the leaf. contains relies on X509Certificate.equals, which
                    // compares encoded forms, so the leaf must be exactly one of the pinned
                    // certificates for any host, unless the root-most certificate is one of the
                    // SSL proxy pins.
                    isTrusted = pinningHelper.getAllCerts().contains(certs[0]) || matchesRootPin(certs , pinningHelper);
                }   
                // Else compare against certificates limited to the server request is trying to connect
                else {
                    // Without strict pinning, the leaf must be among the certificates pinned for
                    // this host only, and the SSL proxy pins still apply as an alternative.
                    isTrusted = pinningHelper.getCertsForHost(remoteHost).contains(certs[0]) || matchesRootPin(certs , pinningHelper);
                }   

                if (!isTrusted) {
                    FileLogger.error(TAG, "CP : X509Certificate is not matching with pinned certificate"); 
                    // Callbacks are told which host failed before the exception ends the
                    // handshake.
                    pinningHelper.notifyCallbacks(remoteHost);
                    throw new CertificateException("X509Certificate is not matching with pinned certificate");
                } else {
                    FileLogger.info(TAG, "CP : X509Certificate matching with pinned certificate");
                    // A pin match returns here, so the default trust managers are never consulted
                    // for a host under pinning.
                    return ;
                }   
            }   


            // see if the leaf certificate matches what we are looking for
            if ( this.alwaysTrustCertificate != null && this.alwaysTrustCertificate.equals(certs[0]) ){
                FileLogger.info(TAG, "CP : X509Certificate matching with always-trust certificate");
                return ;
            }   

            try {
                // default checks (usual SSL/TLS checks) 
                TrustManagerFactory factory = createDefaultTrustManagerFactory();
                final TrustManager[] peerTrustManagers = factory.getTrustManagers();
                // Every default manager must accept the chain; the first one to throw ends the
                // loop, and the cast assumes each one is an X509TrustManager.
                for (final TrustManager peerTrustManager : peerTrustManagers){
                    ((X509TrustManager) peerTrustManager).checkServerTrusted(certs,s);
                }   

                FileLogger.info(TAG, "CP : X509Certificate matching with usual SSL/TLS checks");
                return;
            } catch (CertificateException e) {
                FileLogger.error(TAG, "CP : X509Certificate is not matching with with usual SSL/TLS checks"); 
                throw e;
            }
        } finally {
            // Runs even when a check throws, so a retried handshake needs the host stored again.
            RemoteHostHolder.clearRemoteHost();
        }   
    }

    /**
     * Convenience method, checks if the root-most certificate in the chain is pinned.
     * @param certs array of certificates in chain.
     * @param pinningHelper The instance of CertPinningHelper on which we do certificate lookups
     * @return TRUE if the root cert is pinned. FALSE otherwise.
     */
    private boolean matchesRootPin(final X509Certificate[] certs , CertPinningHelper pinningHelper) {
        boolean isTrusted = false ;
        List<X509Certificate> sslProxyCertificates = pinningHelper.getSslProxyCerts();
        // The last element is taken as the root-most certificate, in the order the server sent the
        // chain. For [leaf, intermediate, root] the root is checked; for a single-certificate
        // chain the leaf itself is checked.
        isTrusted = sslProxyCertificates.contains(certs[certs.length -1]);
        return isTrusted ;
    }

    /**
     * Create a default TrustManagerFactory
     * @return the default TrustManagerFactory
     */
    private TrustManagerFactory createDefaultTrustManagerFactory() throws CertificateException{
        TrustManagerFactory factory = null;
        try { 
            factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with a null KeyStore makes the factory use the platform's default trust
            // store.
            factory.init((KeyStore) null);
        } catch (Exception e) {
            FileLogger.error(TAG, e , "CP : Error initializing Trust Manager factory."); 
            // Any setup failure reaches callers as a CertificateException, the same type as a
            // rejected chain.
            throw new CertificateException(e);
        }   
        return factory;
    }

    /**
     * Checks whether client certificates can be trusted. 
     * Note that this is performed in regular fashion, no pinning involved.
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] certs, final String s) throws CertificateException {
        try {
            TrustManagerFactory factory = createDefaultTrustManagerFactory();
            final TrustManager[] peerTrustManagers = factory.getTrustManagers();
            for (final TrustManager peerTrustManager : peerTrustManagers){
                ((X509TrustManager) peerTrustManager).checkClientTrusted(certs,s);
            }   
        } catch (CertificateException e) {
            FileLogger.error(TAG,"CP : checkClientTrusted failed");
            throw e;
        }   
    }

    /**
     * The currently accepted issuers
     * @return An array of issuers certificates
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> list = new ArrayList<X509Certificate>();

        try {
            final TrustManager[] peerTrustManagers = createDefaultTrustManagerFactory().getTrustManagers();
            for (final TrustManager trustManager : peerTrustManagers){
                list.addAll( Arrays.asList( ((X509TrustManager)trustManager).getAcceptedIssuers() ));
            }   
        }
        catch(CertificateException e) {
            // On failure the issuers collected so far are returned, possibly none, instead of
            // throwing.
            FileLogger.error(TAG, e , "CP : getAcceptedIssuers failed");
        }   

        return list.toArray(new X509Certificate[list.size()]);
    }

}
