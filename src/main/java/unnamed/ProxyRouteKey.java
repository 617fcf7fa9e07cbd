/*
 * Immutable map key that pairs a host with a secure flag. equals needs both to match, while
 * hashCode uses only the host, so the secure and plain keys of one host share a hash but remain
 * distinct keys.
 */
package unnamed;

final class ProxyRouteKey{
    private final String host;
    private final boolean secure;

    public ProxyRouteKey(String host, boolean secure) {
        this.host = host;
        this.secure = secure;
    }

    @Override
    public int hashCode() {
        return host.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof  ProxyRouteKey)) return false;
        ProxyRouteKey other = (ProxyRouteKey) obj;
        return (secure == other.secure && host.equals(other.host));
    }
}
