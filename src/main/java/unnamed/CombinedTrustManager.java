/*
 * An X509TrustManager that layers a local key store over the platform's default trust store, with
 * the chat policy's untrusted-certificate setting deciding how far server checks go. The
 * constructor keeps the first X509TrustManager from each factory. Every check then asks the
 * default manager first and falls back to the local one only on failure. The policy is read on
 * each server check, so a policy change applies to the next handshake without rebuilding this
 * object.
 */
package unnamed;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy;
import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CombinedTrustManager implements X509TrustManager {

    /**
     * Null when no local key store was given or its factory offered no X509TrustManager; every use
     * checks for this.
     */
    private X509TrustManager localTrustManager;
    private X509TrustManager defaultTrustManager;
    private static final String TAG = CombinedTrustManager.class.getSimpleName();

    /**
     * localKeyStore may be null, in which case no local trust manager is set up.
     * The defaultTrustManager is always set up.
     */
    public CombinedTrustManager(KeyStore localKeyStore) throws KeyStoreException, NoSuchAlgorithmException {

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted CAs.
        trustManagerFactory.init((KeyStore)null);
        TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();

        for (int i = 0 ; i<trustManagers.length ; i++ ) {
            // Only the first X509TrustManager is kept; any later ones are ignored.
            if (trustManagers[i] instanceof X509TrustManager) {
                defaultTrustManager = (X509TrustManager) trustManagers[i];
                break;
            }
        }

        if (localKeyStore != null) {
            TrustManagerFactory localFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            localFactory.init(localKeyStore);
            TrustManager localTrustManagerList[] = localFactory.getTrustManagers();

                for (int i=0; i<localTrustManagerList.length; i++) {
                    if (localTrustManagerList[i] instanceof X509TrustManager) {
                        localTrustManager =  (X509TrustManager) localTrustManagerList[i];
                        break;
                    }
                }
            }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The default store decides first; the local store is tried only when it throws.
        try {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }catch(CertificateException exp) {
            try {
                FileLogger.info(TAG, " client cert not found in default keystore, checking local keystore");
                if (localTrustManager == null) {
                    // With no local manager the default failure is rethrown, and because this
                    // throw sits inside the inner try it is also logged by the catch below.
                    throw exp;
                }
                localTrustManager.checkClientTrusted(chain, authType);
            } catch (CertificateException certExp) {
                //Log the inner exception
                FileLogger.debug(TAG, certExp.getMessage());
                throw certExp;
            }
        }
    }

    /*
    Decision flow. The first level authority is always the default keyStore.
        1. If the policy is ACCEPT_ALL, no check is done.
        2. Otherwise the first check is against the default keyStore
                - If the certificate is trusted (is signed by default keyStore CAs or is present in it), then it is good to go
                - Else, if the policy is REJECT_ALL, the certificate is rejected
                - Else we check against our local keyStore. (Note that our local keyStore doesn't have anything to do with default keystore)
                    - If certificate is found to be signed by local keyStore, then it is good to go
                     - Otherwise the certificate is rejected and an error would be thrown to the caller
               */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig certHandlingConfig
                = MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig.REJECT_ALL;
        // Read on every call; ACCEPT_ALL returns before either manager is consulted, so any chain
        // is accepted.
        certHandlingConfig = MaaS360AppPolicy.getChatPolicy().getUntrustedCertificateHandlingConfig();

        //the ACCEPT_ALL policy skips certificate validation
        if(certHandlingConfig == ChatUntrustedCertHandlingConfig.ACCEPT_ALL) {
            return;
        }

        try {
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch(CertificateException defaultTrustException) {
            try {
                //if config is reject all, we don't need to check local cert store, just check with Android to see if certs are trustable.
                if(ChatUntrustedCertHandlingConfig.REJECT_ALL == certHandlingConfig) {
                    FileLogger.debug(TAG, " Skipping check of local cert store, since policy is rejectAll");
                    throw defaultTrustException;
                }
                FileLogger.info(TAG, "server cert not accepted by default keystore, checking local keystore");
                if (localTrustManager == null) {
                    throw defaultTrustException;
                }
                // Reached for any other setting, such as PROMPT_USER; a chain anchored in the
                // local store passes, otherwise its exception goes to the caller.
                localTrustManager.checkServerTrusted(chain, authType);
            }catch (CertificateException localTrustException) {
                //Log the inner exception and throw it
                FileLogger.debug(TAG, localTrustException.getMessage());
                throw localTrustException;
            }
        }
    }

    /**
     * Combine locally managed certificates + default trusted issuers
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Default issuers come first, then local ones; certificates present in both stores appear
        // twice.
        List<X509Certificate> list = new ArrayList<X509Certificate>(Arrays.asList(defaultTrustManager.getAcceptedIssuers()));
        if (localTrustManager != null) {
            list.addAll(Arrays.asList(localTrustManager.getAcceptedIssuers()));
        }
        return list.toArray(new X509Certificate[0]);
    }

}
