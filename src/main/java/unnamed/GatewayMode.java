/*
 * The two ways a route reaches its gateway; there are no other modes.
 */
package unnamed;

/**
 * How the gateway is reached: DIRECT connection info gives GATEWAY, any other mode RELAY, which
 * adds the relay auth token to each request.
 */
public enum GatewayMode {
    GATEWAY,
    RELAY
}
