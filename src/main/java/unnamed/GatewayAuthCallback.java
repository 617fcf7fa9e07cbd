/*
 * Forwards gateway auth failures from the provider to the manager, which disconnects the gateway
 * and asks the SDK to reconnect; selfReconnect is true only for response code 200.
 */
package unnamed;

class GatewayAuthCallback implements GatewayAuthListener{

    final DocsGatewayManager manager;

    GatewayAuthCallback(DocsGatewayManager manager){
        this.manager = manager;
    }

    @Override
    public void onAuthFailure(String usageIdentifier, int responseCode) {
        if(responseCode == 200) {
            FileLogger.debug(DocsGatewayManager.TAG, "Auth for resource failed. Reconnecting to gateway: ", usageIdentifier);
            DocsGatewayManager.disconnectInMaaSApp(manager, usageIdentifier, true);
        } else{
            FileLogger.debug(DocsGatewayManager.TAG, "Auth token expired. Reconnecting to gateway: ", usageIdentifier);
            DocsGatewayManager.disconnectInMaaSApp(manager, usageIdentifier, false);
        }
    }
}
