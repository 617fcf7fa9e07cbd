/*
 * Single callback that reports a route's identifier and the HTTP status that signalled the auth
 * failure.
 */
package unnamed;

/**
 * Told when the gateway rejects a request's authentication (401) or reports an expired
 * authentication with status 200 and gateway error 3001.
 */
public interface GatewayAuthListener {
    void onAuthFailure(String identifier, int responseCode);
}
