package unnamed;

/**
 * Represents a group of SSL certificate pins
 *
 */
public enum PinnedCertGroup {
    MAAS_SERVERS,
    GATEWAY,
    WORKPLACE_APPS,
    SSL_PROXY,
    /**
     * OTHER has no separate bucket in CertPinningHelper and lands only in its per-host map.
     */
    OTHER
}
