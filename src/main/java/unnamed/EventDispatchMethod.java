/*
 * A single binding carries one Event and, once authenticated, turns it into the matching action.
 * Most events fetch the current value from the remote service and pass it to
 * SdkEventHandler.notifyListeners under the same event. A few events instead change SDK state,
 * open another binding, report analytics or filter by package. The string argument is the same
 * value SecureUtils uses to decrypt the gateway extra, and it goes into every fetch call.
 */
package unnamed;

import android.content.Intent;
import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import javax.crypto.BadPaddingException;

public class EventDispatchMethod extends ServiceBinding {
    private final Event event;
    /**
     * The intent is read only in the MAAS360_GATEWAY_STATUS_CHANGE branch, and there its extras
     * must be present. Every other event ignores it.
     */
    private final Intent intent;

    public EventDispatchMethod(Event event, Intent intent) {
        this.event = event;
        this.intent = intent;
    }

    @Override
    protected void onAuthenticated(MaaS360Sdk maaS360Sdk, String str, RemoteServiceInterface remoteServiceInterface) throws RemoteException, IllegalAccessException, BadPaddingException, SdkNotActivatedException {
        // Each case returns right after its own work, so exactly one branch runs per dispatch.
        switch (event) {
            case REMOVE_MDM_CONTROL:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchRemoveMdmControlStatus(remoteServiceInterface, str), event);
                return;
            case DEVICE_SECURITY_INFO_CHANGE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchDeviceSecurityInfo(remoteServiceInterface, str), event);
                return;
            case SELECTIVE_WIPE_STATUS_CHANGE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchSelectiveWipeStatus(remoteServiceInterface, str), event);
                return;
            case POLICY_CHANGE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchPolicy(remoteServiceInterface, str), event);
                return;
            case CONTEXT_CHANGE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchContext(remoteServiceInterface, str), event);
                return;
            case FIRST_PARTY_APP_CONTEXT_CHANGE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchFirstPartyAppContext(remoteServiceInterface, str), event);
                return;
            case USER_INFO_CHANGE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchUserInfo(remoteServiceInterface, str), event);
                return;
            case DEVICE_IDENTITY_ATTRIBUTE_CHANGE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchDeviceIdentityAttributes(remoteServiceInterface, str), event);
                return;
            // The lock state comes from reportSsoTime, with false as the second flag
            // (InitSdkMethod passes true). Listeners get a null payload, so they must read the
            // lock state elsewhere.
            case CONTAINER_SSO_LOCK_UPDATE:
                maaS360Sdk.setContainerLocked(SdkEventHandler.reportSsoTime(remoteServiceInterface, str), false);
                SdkEventHandler.notifyListeners(null, event);
                return;
            case APP_CONFIG_UPDATE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchAppConfig(remoteServiceInterface, str), event);
                return;
            case PIM_APP_CONFIG_UPDATE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchPimAppConfig(remoteServiceInterface, str), event);
                return;
            case DOCS_APP_CONFIG_UPDATE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchDocsAppConfig(remoteServiceInterface, str), event);
                return;
            case BROWSER_APP_CONFIG_UPDATE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchBrowserAppConfig(remoteServiceInterface, str), event);
                return;
            // This case reuses fetchContext, so listeners of a shared-device login change receive
            // the whole context object, just as CONTEXT_CHANGE does.
            case SHARED_DEVICE_LOGIN_STATUS_CHANGE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchContext(remoteServiceInterface, str), event);
                return;
            case DEVICE_NETWORK_STATE_UPDATE:
                SdkEventHandler.notifyListeners(SdkEventHandler.fetchDeviceNetworkState(remoteServiceInterface, str), event);
                return;
            case MAAS360_GATEWAY_STATUS_CHANGE:
                // The GUID arrives encrypted in the intent extra and is decrypted with the
                // binding's string. The cast requires getEnterpriseGateway to return a
                // ContainerDelegate, or a ClassCastException is thrown. If the gateway rejects the
                // GUID, no listener hears about the change.
                String string = this.intent.getExtras().getString("GATEWAY_GUID_INTENT_EXTRA_STRING");
                String gatewayGuid = new String(SecureUtils.decryptString(str, string));
                if (((ContainerDelegate) maaS360Sdk.getEnterpriseGateway()).isUrlAllowed(gatewayGuid)) {
                    SdkEventHandler.notifyListeners(SdkEventHandler.fetchGatewayConnectionInfo(remoteServiceInterface, str, maaS360Sdk, gatewayGuid), event);
                    return;
                }
                return;
            case FORCE_AUTHENTICATION:
                // No listener is notified here. A new connection is opened with
                // ForceAuthenticationMethod, whose only work after authentication is a debug log.
                maaS360Sdk.connectToMaas(new ForceAuthenticationMethod());
                return;
            case MAAS_SUPPORT_INFO_UPDATE:
                // Support info goes only to the app whose package isOwnPackage accepts against the
                // service package. The cert pinning case below uses the opposite test.
                if (MaaS360AppUtils.isOwnPackage(maaS360Sdk.getAppContext().getPackageName(), maaS360Sdk.getMaasPackageName())) {
                    SdkEventHandler.notifyListeners(SdkEventHandler.fetchSupportInfo(remoteServiceInterface, str), event);
                    return;
                }
                return;
            case UPDATE_ANALYTICS_INFO:
                // Analytics are sent only when a snapshot exists and at least one of its event,
                // session or setting lists is non-null. The session is flushed only if
                // reportAnalytics returns true, so a failed report leaves it unflushed.
                MaaS360AnalyticsData collectData = AnalyticsCollector.collectData();
                if (collectData != null && (collectData.getMaaS360AnalyticsEventList() != null || collectData.getMaaS360AnalyticsSessionList() != null || collectData.getMaaS360AnalyticsSettingList() != null)) {
                    if (SdkEventHandler.reportAnalytics(str, remoteServiceInterface, collectData)) {
                        AnalyticsCollector.flushSession();
                        return;
                    }
                    return;
                }
                return;
            case THIRD_PARTY_CERT_PINNING_INFO_CHANGE:
                // Cert pinning changes are forwarded only to apps that isOwnPackage rejects, the
                // inverse of MAAS_SUPPORT_INFO_UPDATE.
                if (!MaaS360AppUtils.isOwnPackage(maaS360Sdk.getAppContext().getPackageName(), maaS360Sdk.getMaasPackageName())) {
                    SdkEventHandler.notifyListeners(SdkEventHandler.fetchCertPinningInfo(remoteServiceInterface, str), event);
                    return;
                }
                return;
            // Any event without a case, such as INIT_SDK or CHECK_FOR_SSO, is accepted and does
            // nothing.
            default:
                return;
        }
    }

    /**
     * This returns the event supplied at construction, so the binding reports whichever event it
     * dispatches.
     */
    @Override
    protected Event getEvent() {
        return this.event;
    }
}
