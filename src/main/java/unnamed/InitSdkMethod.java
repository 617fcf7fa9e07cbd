/*
 * Performs the SDK's first full load after authentication. It fetches context, wipe status,
 * security info, policy, user info, device identity, app config, network state and IPC encryption
 * info, and stores each on the SDK. Package comparisons decide which app-specific configs, cert
 * pinning setup and analytics setting apply. Only after activation and the container lock update
 * does it dispatch every fetched value as an event, so all state is in place before any listener
 * runs. Finally it forwards a pending error code.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import javax.crypto.BadPaddingException;

public class InitSdkMethod extends ServiceBinding {
    private static final String TAG = InitSdkMethod.class.getSimpleName();

    @Override
    protected void onAuthenticated(MaaS360Sdk maaS360Sdk, String str, RemoteServiceInterface remoteServiceInterface) throws RemoteException, BadPaddingException, SdkNotActivatedException {
        // The context must be fetched first. If it is null, the method returns before storing
        // anything, and onActivated is never reached.
        MaaS360Context fetchContext = SdkEventHandler.fetchContext(remoteServiceInterface, str);
        if (fetchContext == null) {
            FileLogger.error(TAG, "MaaS context is null");
            return;
        }
        maaS360Sdk.setMaasContext(fetchContext);
        // Each value is stored on the SDK here, and the events for it are dispatched only much
        // later.
        MaaS360SelectiveWipeStatus fetchSelectiveWipeStatus = SdkEventHandler.fetchSelectiveWipeStatus(remoteServiceInterface, str);
        maaS360Sdk.setSelectiveWipeStatus(fetchSelectiveWipeStatus);
        MaaS360DeviceSecurityInfo fetchDeviceSecurityInfo = SdkEventHandler.fetchDeviceSecurityInfo(remoteServiceInterface, str);
        maaS360Sdk.setSecurityInfo(fetchDeviceSecurityInfo);
        MaaS360Policy fetchPolicy = SdkEventHandler.fetchPolicy(remoteServiceInterface, str);
        maaS360Sdk.setPolicy(fetchPolicy);
        MaaS360UserInfo fetchUserInfo = SdkEventHandler.fetchUserInfo(remoteServiceInterface, str);
        maaS360Sdk.setUserInfo(fetchUserInfo);
        MaaS360DeviceIdentityAttributes fetchDeviceIdentityAttributes = SdkEventHandler.fetchDeviceIdentityAttributes(remoteServiceInterface, str);
        maaS360Sdk.setDeviceIdentity(fetchDeviceIdentityAttributes);
        MaaS360AppConfig fetchAppConfig = SdkEventHandler.fetchAppConfig(remoteServiceInterface, str);
        maaS360Sdk.setAppConfig(fetchAppConfig);
        // The SSO time is reported now, but the result is used only after activation, for the
        // container lock and the optional SSO check.
        boolean reportSsoTime = SdkEventHandler.reportSsoTime(remoteServiceInterface, str);
        String packageName = maaS360Sdk.getAppContext().getPackageName();
        // This stays null for apps that isOwnPackage accepts, so the final
        // THIRD_PARTY_CERT_PINNING_INFO_CHANGE carries null for them.
        MaaS360CertPinningInfo maaS360CertPinningInfo = null;
        // Each app-specific config goes only to the app whose package name equals the one derived
        // from the service package. A single app can match any of PIM, docs or browser.
        if (MaaS360AppUtils.getPimPackage(fetchContext.getMaaS360PackageName()).equals(packageName)) {
            SdkEventHandler.notifyListeners(SdkEventHandler.fetchPimAppConfig(remoteServiceInterface, str), Event.PIM_APP_CONFIG_UPDATE);
        }
        if (MaaS360AppUtils.getDocsPackage(fetchContext.getMaaS360PackageName()).equals(packageName)) {
            SdkEventHandler.notifyListeners(SdkEventHandler.fetchDocsAppConfig(remoteServiceInterface, str), Event.DOCS_APP_CONFIG_UPDATE);
        }
        String maasPackageName = fetchContext.getMaaS360PackageName();
        String secureBrowserPackage = MaaS360AppUtils.getSecureBrowserPackage(maasPackageName);
        if (secureBrowserPackage.equals(packageName)) {
            SdkEventHandler.notifyListeners(SdkEventHandler.fetchBrowserAppConfig(remoteServiceInterface, str), Event.BROWSER_APP_CONFIG_UPDATE);
        }
        // For first-party packages, the first-party context and support info are sent. Other
        // packages fetch cert pinning info instead and add or remove the PinningConfigProvider
        // callback to match its enabled flag.
        if (MaaS360AppUtils.isOwnPackage(packageName, fetchContext.getMaaS360PackageName())) {
            SdkEventHandler.notifyListeners(SdkEventHandler.fetchFirstPartyAppContext(remoteServiceInterface, str), Event.FIRST_PARTY_APP_CONTEXT_CHANGE);
            SdkEventHandler.notifyListeners(SdkEventHandler.fetchSupportInfo(remoteServiceInterface, str), Event.MAAS_SUPPORT_INFO_UPDATE);
        } else {
            // Third-party apps follow the certificate pinning setting pushed by MaaS360
            maaS360CertPinningInfo = SdkEventHandler.fetchCertPinningInfo(remoteServiceInterface, str);
            if (maaS360CertPinningInfo.isCertPinningEnabled()) {
                CertPinningHelper.getInstance().addCallback(PinningConfigProvider.getInstance());
            } else {
                CertPinningHelper.getInstance().removeCallback(PinningConfigProvider.getInstance());
            }
        }
        MaaS360DeviceNetworkState fetchDeviceNetworkState = SdkEventHandler.fetchDeviceNetworkState(remoteServiceInterface, str);
        maaS360Sdk.setNetworkState(fetchDeviceNetworkState);
        // The encryption info is stored and used to initialise keys before onActivated, so keys
        // exist once the SDK counts as activated.
        MaaS360IPCEncryptionInfo fetchIpcEncryptionInfo = SdkEventHandler.fetchIpcEncryptionInfo(remoteServiceInterface, str);
        maaS360Sdk.setEncryptionInfo(fetchIpcEncryptionInfo);
        maaS360Sdk.initEncryptionKeys(fetchIpcEncryptionInfo);
        // Analytics collection is turned off for the app that isOwnPackage accepts, so only other
        // apps keep collecting.
        if (MaaS360AppUtils.isOwnPackage(maaS360Sdk.getAppContext().getPackageName(), maaS360Sdk.getMaasPackageName())) {
            AnalyticsCollector.setEnabled(false);
        }
        // The order here is activation, then the lock state with true as the second flag, then a
        // CONTAINER_SSO_LOCK_UPDATE dispatch with a null payload.
        maaS360Sdk.onActivated();
        maaS360Sdk.setContainerLocked(reportSsoTime, true);
        SdkEventHandler.dispatchEvent(null, Event.CONTAINER_SSO_LOCK_UPDATE, true);
        // An SSO check runs only when reportSsoTime returned true and the settings enable the
        // check. It uses false for both flags.
        if (reportSsoTime && maaS360Sdk.getSettings().isSsoCheckEnabled()) {
            SdkEventHandler.checkForSso(remoteServiceInterface, str, false, false);
        }
        // Events are dispatched with the third argument true, starting with the context. The
        // values are the ones already stored above.
        SdkEventHandler.dispatchEvent(fetchContext, Event.CONTEXT_CHANGE, true);
        SdkEventHandler.dispatchEvent(fetchSelectiveWipeStatus, Event.SELECTIVE_WIPE_STATUS_CHANGE, true);
        SdkEventHandler.dispatchEvent(fetchPolicy, Event.POLICY_CHANGE, true);
        SdkEventHandler.dispatchEvent(fetchDeviceSecurityInfo, Event.DEVICE_SECURITY_INFO_CHANGE, true);
        SdkEventHandler.dispatchEvent(fetchAppConfig, Event.APP_CONFIG_UPDATE, true);
        SdkEventHandler.dispatchEvent(fetchUserInfo, Event.USER_INFO_CHANGE, true);
        SdkEventHandler.dispatchEvent(fetchDeviceIdentityAttributes, Event.DEVICE_IDENTITY_ATTRIBUTE_CHANGE, true);
        SdkEventHandler.dispatchEvent(fetchDeviceNetworkState, Event.DEVICE_NETWORK_STATE_UPDATE, true);
        // This call uses notifyListeners rather than dispatchEvent, and it runs even when the
        // pinning info is still null.
        SdkEventHandler.notifyListeners(maaS360CertPinningInfo, Event.THIRD_PARTY_CERT_PINNING_INFO_CHANGE);
        // Only error codes from 1 to 554 are forwarded. For example, 12 reaches
        // onErrorCodeChanged, while 0, 555 and 600 do not.
        if (maaS360Sdk.getErrorCode() != 0 && maaS360Sdk.getErrorCode() < 555) {
            maaS360Sdk.getListener().onErrorCodeChanged(maaS360Sdk.getErrorCode());
        }
    }

    @Override
    protected Event getEvent() {
        return Event.INIT_SDK;
    }
}
