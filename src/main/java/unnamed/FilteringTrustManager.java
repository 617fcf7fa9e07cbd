/*
 * Wraps an X509TrustManager and adds a TrustManagerFilter in front of server checks. If the filter
 * accepts a server chain, the method returns without the wrapped manager checking it. All other
 * server chains, client checks and accepted issuers go straight to the delegate.
 * SslHelper.wrapTrustManagers puts this wrapper around each X509 trust manager when a filter is
 * given.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class FilteringTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;
    private final TrustManagerFilter filter;

    FilteringTrustManager(X509TrustManager delegate, TrustManagerFilter filter) {
        this.delegate = delegate;
        this.filter = filter;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Returning normally tells JSSE the chain is accepted; when the filter says false, the
        // delegate decides and any CertificateException it throws propagates.
        if (!filter.isTrusted(chain, authType)) 
            delegate.checkServerTrusted(chain, authType); // Pass to the delegate... it might also moan about it
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
