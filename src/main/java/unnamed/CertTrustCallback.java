/*
 * Receives the site's host and the gateway's certificate error code, one of 1 to 5.
 */
package unnamed;

/**
 * Told when the gateway reports that a site's certificate is not trusted (gateway error 1003 with
 * certificate error codes 1 to 5) and the site may be handled by asking the user.
 */
public interface CertTrustCallback {
    void onUntrustedCert(String host, int errorCode);
}
