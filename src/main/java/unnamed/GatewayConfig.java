/*
 * Plain mutable holder of one route's settings: every field is public and written directly, with
 * no validation or defensive copying, and only the two pattern lists and the stream counter start
 * out non-null.
 */
package unnamed;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * One gateway route of the local proxy: where the gateway is, how requests to it are
 * authenticated and encrypted, and which request hosts it serves.
 */
public class GatewayConfig {
    public GatewayMode mode;
    public String guid;
    /** The gateway's URL; its scheme decides whether the proxy talks TLS to it. */
    public URI uri;
    /** AES key and initial counter of the request and response streams. */
    public byte[] key;
    public byte[] iv;
    /** Source of the per-connection offset added to iv. */
    public final AtomicLong streamCounter = new AtomicLong();
    public String deviceId;
    public String relayToken;
    public String gatewayToken;
    /** Key of the route in the provider; a request may pick a route by it. */
    public String identifier;
    /** Hosts routed through the gateway, and those excluded from it. */
    public List<Pattern> urlPatterns = new ArrayList<Pattern>();
    public List<Pattern> blockedUrlPatterns = new ArrayList<Pattern>();
    /** Hosts whose untrusted certificates the gateway is told to accept. */
    public List<String> trustedHosts;
    /** Used even while the proxy is disabled. */
    public boolean alwaysEnabled;
    /** The route serves a file share, whose requests are marked as WebDAV. */
    public boolean webDav;
    public List<CandidateBundleForUrl> candidateBundles;
}
