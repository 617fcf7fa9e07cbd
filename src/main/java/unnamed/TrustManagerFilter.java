/*
 * One check over a server's certificate chain and its auth type, answering true when the chain is
 * trusted.
 */
package unnamed;

import java.security.cert.X509Certificate;

/**
 * Decides whether a server certificate chain is trusted before the wrapped trust manager is asked
 * (see FilteringTrustManager).
 */
public interface TrustManagerFilter {

    boolean isTrusted(X509Certificate[] chain, String authType);
}
