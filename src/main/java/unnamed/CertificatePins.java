/*
 * Pairs a PinnedCertGroup with its pinned certificates, held either as one flat list or as lists
 * keyed by host, depending on which constructor was used.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CertificatePins {
    public CertificatePins(final PinnedCertGroup configuration, final List<X509Certificate> certificatesList) {
        this.config = configuration;
        // Keeps the caller's list itself, so later changes the caller makes show through
        // getCertificates.
        this.certificates = certificatesList;
    }

    public CertificatePins(final PinnedCertGroup configuration ,
            final Map<String, List<X509Certificate>> certificatesList) {
        this.config = configuration;
        this.certificatesByHost = certificatesList;

    }

    public PinnedCertGroup getConfig() {
        return config;
    }

    public Map<String, List<X509Certificate>> getCertificatesByHost() {
        return certificatesByHost;
    }

    public List<X509Certificate> getCertificates() {
        return certificates;
    }

    /**
     * The collection that the chosen constructor does not set stays empty rather than null, so
     * both getters can be read without null checks.
     */
    private Map<String, List<X509Certificate>> certificatesByHost = Collections.emptyMap();
    List<X509Certificate> certificates = Collections.emptyList();
    private PinnedCertGroup config;
}
