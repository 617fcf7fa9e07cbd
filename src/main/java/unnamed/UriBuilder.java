/*
 * Copies every component of a base URI except the host, which starts as the base's host and can be
 * replaced through setHost. build assembles a new URI from these parts and throws
 * URISyntaxException when they do not form a valid one.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Builds a URI from another with some of its parts replaced.
 */
public class UriBuilder {
    private final URI base;
    private String host;

    public UriBuilder(URI base) {
        this.base = base;
        this.host = base.getHost();
    }

    public UriBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public URI build() throws URISyntaxException {
        // getPort returns -1 when the base has no port, and -1 means no port to this constructor,
        // so a missing port stays missing.
        return new URI(base.getScheme(), base.getUserInfo(), host, base.getPort(), base.getPath(),
                base.getQuery(), base.getFragment());
    }
}
