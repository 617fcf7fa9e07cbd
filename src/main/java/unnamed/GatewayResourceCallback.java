/*
 * Relays untrusted-certificate reports to GatewayManager, which asks the MaaS360 app to prompt the
 * user.
 */
package unnamed;

import android.text.TextUtils;

class GatewayResourceCallback implements CertTrustCallback {

    final GatewayManager owner;

    GatewayResourceCallback(GatewayManager owner) {
        this.owner = owner;
    }

    @Override
    public void onUntrustedCert(String url, int errorCode) {
        if (!TextUtils.isEmpty(url)) {
            // Adding the URL to the shared promptedSites list before prompting makes repeat
            // reports for that exact URL prompt only once.
            if (!owner.promptedSites.contains(url)) {
                owner.promptedSites.add(url);
                owner.promptInMaaSApp(url, errorCode);
            }
        }
    }
}
