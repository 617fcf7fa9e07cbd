package unnamed;

class GatewayAuthCallback2 implements GatewayAuthListener {

    final GatewayManager owner;

    GatewayAuthCallback2(GatewayManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAuthFailure(String url, final int httpStatus) {
        // Status 200 still reports an auth failure. The reconnect is deferred until the MaaS360
        // app sends its new state, which updateGatewayConnectionInfo() handles.
        if (httpStatus == 200) {
            // Let the MaaS360 app disconnect the gateway and reconnect once the new state arrives
            FileLogger.debug(GatewayManager.TAG, "Auth for resource failed. Reconnecting to gateway: ", url);
            owner.disconnectInMaaSApp();
            owner.reconnectPending = true;
        } else {
            // Disconnect and reconnect locally
            FileLogger.debug(GatewayManager.TAG, "Auth token expired. Reconnecting to gateway: ", url);
            // disconnect() runs first so the state is DISCONNECTED and reconnect() does not return
            // early on CONNECTED.
            owner.disconnect();
            owner.reconnect();
        }
    }
}
