/*
 * Moves data between the app's SDK and a remote management service over RemoteServiceInterface.
 * Each fetch method calls one service getter and treats a null or empty reply as no data;
 * otherwise it decodes elements 0 and 1 with ModelDecoder, using the container token and the
 * activated SDK's error code. Outbound values (SSO time, gateway id, analytics data) are first
 * encrypted with SecureUtils.encryptParcelable. dispatchEvent takes a decoded model and its Event
 * and routes it to an apply helper, which stores it on the SDK instance, pushes it into shared
 * objects such as PolicyManager, CertPinningHelper and the enterprise gateway, and notifies the
 * SDK listener and, for some models, the optional callbacks object. Most helpers read the stored
 * value before replacing it, so they can skip duplicates or hand the old value to the gateway, and
 * the force flag bypasses those duplicate checks.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360RemoveMDMControlStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SSOTime;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SupportInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;

/**
 * This class handles the received responses for the events received from the mdm component.
 *
 */
public class SdkEventHandler {

    /**
     * Log Tag for this class
     */
    private static final String logTag = SdkEventHandler.class.getSimpleName();

    /**
     * Dedicated method to fetch MaaS360Context from the mdm component.
     *
     * @param aidlService
     * The RemoteService object mainly used for fetching the encrypted Maas360Context object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed MaaS360Context object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws javax.crypto.BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360Context fetchContext(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360Context context;

        // The reply from getProxyList is read by position: elements 0 and 1 are the encoded
        // context handed to ModelDecoder, and an optional element 2 carries the encrypted
        // clipboard key.
        String[] proxyList = aidlService.getProxyList();
        // A null or zero-length reply means the service sent nothing, so the method logs and
        // returns null instead of decoding.
        if (proxyList == null || proxyList.length == 0) {
            FileLogger.debug(logTag, "Some error in MaaS, MaaS360Context response is null.");
            context = null;
        } else {
            // Decoding needs the error code of the activated SDK, so getInstance(true) can throw
            // SdkNotActivatedException here, and it propagates to the caller just as a decode
            // BadPaddingException would.
            context = ModelDecoder.deserializeModel(proxyList[0],
                    proxyList[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
            // The clipboard key is only touched when the context decoded to non-null and the reply
            // has a third element; with a two-element reply the ClipboardEncryption key is left as
            // it was.
            if (context != null && proxyList.length >= 3) {
                // Starts empty so that an empty third element still leads to a setKey call, after
                // a warning is logged.
                String key="";
                if (!TextUtils.isEmpty(proxyList[2])) {
                    // The third element is decrypted with the token's bytes as key material, and
                    // the resulting bytes become the key string through String(byte[]), which uses
                    // the platform default charset.
                    byte[] keyInBytes = SecureUtils.decryptBytes(token.getBytes(), proxyList[2]);
                    key = new String(keyInBytes);
                } else {
                    FileLogger.warn(logTag, "Empty clipboard key");
                }
                ClipboardEncryption.setKey(key);
            }
        }

        // Null on an empty reply; applyContext accepts a null context, storing it and returning
        // before the shared-device check.
        return context;
    }

    /**
     * Dedicated method to fetch MaaS360FirstPartyAppContext from the mdm component.
     * @param aidlService
     * The RemoteService object mainly used for fetching the encrypted Maas360FirstPartyAppContext object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed Maas360FirstPartyAppContext object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws javax.crypto.BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360FirstPartyAppContext fetchFirstPartyAppContext(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360FirstPartyAppContext context;

        // Same pair decoding as fetchContext, with no third element: a null or empty getKeyAliases
        // reply yields null.
        String[] keyAliases = aidlService.getKeyAliases();
        if (keyAliases == null || keyAliases.length == 0) {
            FileLogger.debug(logTag, "Some error in MaaS, MaaS360FPAppContext response is null.");
            context = null;
        } else {
            context = ModelDecoder.deserializeModel(keyAliases[0],
                    keyAliases[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }
        return context;
    }

    /**
     * Fetches certificate pinning info from the pair returned by getVersions, decoded like the
     * other fetch methods. A null or empty reply yields a freshly constructed empty object rather
     * than null, so applyCertPinningInfo, which skips only null, stores it and refreshes
     * CertPinningHelper even then.
     */
    public static MaaS360CertPinningInfo fetchCertPinningInfo(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360CertPinningInfo maaS360ThirdPartyCertPinningInfo;

        String[] keyAliases = aidlService.getVersions();
        if (keyAliases == null || keyAliases.length == 0) {
            FileLogger.debug(logTag, "Some error in MaaS, MaaS360CertPinningInfo response is null.");
            maaS360ThirdPartyCertPinningInfo = new MaaS360CertPinningInfo();
        } else {
            maaS360ThirdPartyCertPinningInfo = ModelDecoder.deserializeModel(keyAliases[0],
                    keyAliases[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }
        return maaS360ThirdPartyCertPinningInfo;
    }

    /**
     * Dedicated method to fetch MaaS360PIMAppContext from the mdm component.
     *
     * @param aidlService
     * The RemoteService object mainly used for fetching the encrypted MaaS360PIMAppContext object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed MaaS360PIMAppContext object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws javax.crypto.BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360PIMAppConfig fetchPimAppConfig(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360PIMAppConfig context;

        // The getUrlPatterns reply holds the encoded PIM app configuration pair; null or empty
        // gives null, and applyPimAppConfig forwards its argument without a null check.
        String[] urlPatterns = aidlService.getUrlPatterns();

        if (urlPatterns == null || urlPatterns.length == 0) {
            FileLogger.debug(logTag, "Some error in MaaS, MaaS360PIMAppContext response is null.");
            context = null;
        } else {
            context = ModelDecoder.deserializeModel(urlPatterns[0],
                    urlPatterns[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return context;
    }


    /**
     * Dedicated method to fetch MaaS360DocsAppContext from the mdm component.
     *
     * @param aidlService
     * The RemoteService object mainly used for fetching the encrypted MaaS360DocsAppContext object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed MaaS360DocsAppContext object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws javax.crypto.BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360DocsAppConfig fetchDocsAppConfig(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360DocsAppConfig context;

        // The getStatus reply holds the encoded docs app configuration pair; null or empty gives
        // null.
        String[] encDocsAppContext = aidlService.getStatus();
        if (encDocsAppContext == null || encDocsAppContext.length == 0) {
            FileLogger.debug(logTag, "Some error in MaaS, MaaS360DocsAppContext response is null.");
            context = null;
        } else {
            context = ModelDecoder.deserializeModel(encDocsAppContext[0],
                    encDocsAppContext[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return context;

    }

    /**
     * Dedicated method to fetch MaaS360BrowserAppConfig from the mdm component.
     * @param aidlService
     * The RemoteService object mainly used for fetching the encrypted MaaS360BrowserAppConfig object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed Maas360BrowserAppConfig object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws javax.crypto.BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360BrowserAppConfig fetchBrowserAppConfig(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360BrowserAppConfig context;

        // The getLogEntries reply holds the encoded browser app configuration pair; null or empty
        // gives null.
        String[] urlFilters = aidlService.getLogEntries();
        if (urlFilters == null || urlFilters.length == 0) {
            FileLogger.debug(logTag, "Some error in MaaS, MaaS360BrowserAppConfig response is null.");
            context = null;
        } else {
            context = ModelDecoder.deserializeModel(urlFilters[0],
                    urlFilters[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return context;
    }
    /**
     * Dedicated method to fetch MaaS360Policy from the mdm component.
     *
     * @param aidlService
     * The RemoteService object mainly used for fetching the encrypted MaaS360Policy object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed Maas360Policy object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws javax.crypto.BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360Policy fetchPolicy(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360Policy policy;

        // The getBlockedHosts reply holds the encoded policy pair; a null result is accepted by
        // applyPolicy, which logs and returns without touching any stored state.
        String[] encPolicy = aidlService.getBlockedHosts();
        if (encPolicy == null || encPolicy.length == 0) {
            FileLogger.debug(logTag, "Some error in MaaS, MaaS360Policy response is null.");
            policy = null;
        } else {
            policy = ModelDecoder.deserializeModel(encPolicy[0],
                    encPolicy[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return policy;

    }

    /**
     * Dedicated method to fetch MaaS360UserInfo from the mdm component.
     *
     * @param aidlService
     * The RemoteService object mainly used for fetching the encrypted MaaS360UserInfo object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed MaaS360UserInfo object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360UserInfo fetchUserInfo(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360UserInfo userInfo;

        // The getWhitelist reply holds the encoded user info pair; null or empty gives null, and
        // the USER_INFO_CHANGE case stores whatever it is given.
        String[] encUserInfo = aidlService.getWhitelist();
        if (encUserInfo == null || encUserInfo.length == 0) {
            FileLogger.debug(logTag, "MaaS360UserInfo response is null.");
            userInfo = null;
        } else {
            userInfo = ModelDecoder.deserializeModel(encUserInfo[0],
                    encUserInfo[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return userInfo;

    }


    /**
     * Dedicated method to fetch MaaS360DeviceIdentityAttribute from the mdm component.
     *
     * @param aidlService
     * The RemoteService object mainly used for fetching the encrypted MaaS360DeviceIdentityAttribute object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed Maas360DeviceIdentityAttribute object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws javax.crypto.BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360DeviceIdentityAttributes fetchDeviceIdentityAttributes(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360DeviceIdentityAttributes deviceidAttributes;

        // The getTrustedHosts reply holds the encoded device identity attributes pair; null or
        // empty gives null.
        String[] encidAttributes = aidlService.getTrustedHosts();
        if (encidAttributes == null || encidAttributes.length == 0) {
            FileLogger.debug(logTag, "Some error in MaaS, MaaS360DeviceIdentityAttributes response is null.");
            deviceidAttributes = null;
        } else {
            deviceidAttributes = ModelDecoder.deserializeModel(encidAttributes[0],
                    encidAttributes[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return deviceidAttributes;

    }

    /**
     * Dedicated method to fetch MaaS360SelectiveWipeStatus from the mdm component.
     *
     * @param aidlService
     * The RemoteService object mainly used for fetching the encrypted MaaS360SelectiveWipeStatus object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed MaaS360SelectiveWipeStatus object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360SelectiveWipeStatus fetchSelectiveWipeStatus(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360SelectiveWipeStatus wipeStatus;

        // The getCertificates reply holds the encoded selective wipe status pair; null or empty
        // gives null, which applySelectiveWipeStatus ignores.
        String[] encSelectiveWipeStatus = aidlService.getCertificates();
        if(encSelectiveWipeStatus == null || encSelectiveWipeStatus.length == 0) {
            FileLogger.debug(logTag, "Some error in MaaS, MaaS360SelectiveWipeStatus response is null.");
            wipeStatus = null;
        } else {
            wipeStatus = ModelDecoder.deserializeModel(encSelectiveWipeStatus[0],
                    encSelectiveWipeStatus[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return wipeStatus;
    }

    /**
     * Fetches device security info from the pair returned by getProxyHosts, decoded like the other
     * fetch methods; null or empty yields null, which applyDeviceSecurityInfo logs and ignores.
     */
    public static MaaS360DeviceSecurityInfo fetchDeviceSecurityInfo(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {
        MaaS360DeviceSecurityInfo securityInfo;

        String[] deviceSecurityInfo =aidlService.getProxyHosts();
        if(deviceSecurityInfo == null || deviceSecurityInfo.length == 0) {
            FileLogger.debug(logTag, "MaaS360DeviceSecurityInfo response is null.");
            securityInfo = null;
        } else {
            securityInfo= ModelDecoder.deserializeModel(deviceSecurityInfo[0],
                    deviceSecurityInfo[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }
        return securityInfo;
    }

    /**
     * Sends the current wall-clock time, wrapped in an SSO time model and encrypted with the
     * token, through checkSsoLock, and returns the service's answer as the container lock state; a
     * RemoteException propagates to the caller.
     */
    public static boolean reportSsoTime(RemoteServiceInterface aidlInterface, String token)
            throws RemoteException {
        MaaS360SSOTime ssoTime = new MaaS360SSOTime(System.currentTimeMillis());
        String[] encSSOTime = SecureUtils.encryptParcelable(token, ssoTime);
        boolean isLocked = aidlInterface.checkSsoLock(encSSOTime);
        return isLocked;
    }

    /**
     * Runs the single sign-on round trip and records the resulting lock state on the SDK instance.
     * It is skipped unless force or checkRegardlessProxy is true or isTrackingBackground reports
     * true for the app context. Every exception, including a failed remote call or an inactive
     * SDK, is caught and logged, so callers get no failure signal.
     */
    public static void checkForSso(RemoteServiceInterface aidlInterface, String token, boolean force, boolean checkRegardlessProxy) {
        // Declared outside the try so that finally can clear the in-progress flag; if getInstance
        // throws, it stays null and the flag was never set.
        MaaS360Sdk sdkInstance = null;
        try {
            sdkInstance = MaaS360Sdk.getInstance(false);
            // Check if in foreground
            if (!force && !checkRegardlessProxy
                    && !MaaS360AppUtils.isTrackingBackground(sdkInstance.getAppContext())) {
                FileLogger.debug(logTag,"Not in foreground." );
                return;
            }

            // Set before any remote call and cleared in finally, so the flag is true only while
            // this round trip runs, including when it fails midway.
            sdkInstance.setSsoInProgress(true);

            // This timestamp is both sent in the first call and stored as the last check time;
            // reportSsoTime builds its own, slightly later timestamp for the second call.
            long ssoReportTStamp = System.currentTimeMillis();
            MaaS360SSOTime ssoTime = new MaaS360SSOTime(ssoReportTStamp);
            // The return value of getProxiesForUrl is not used; only completion of the call is
            // logged.
            aidlInterface.getProxiesForUrl(SecureUtils.encryptParcelable(token, ssoTime));
            FileLogger.debug(logTag, "SSO remote call complete.");

            // Lock state comes from the second call; setContainerLocked runs before
            // setLastCheckTime, and neither runs if either remote call throws.
            boolean isLocked = reportSsoTime(aidlInterface, token);
            sdkInstance.setContainerLocked(isLocked, true);
            sdkInstance.setLastCheckTime(ssoReportTStamp);
        } catch (SdkNotActivatedException e) {
            FileLogger.warn(logTag, "Check for SSO : SDK not active");
        } catch (Exception e) {
            FileLogger.error(logTag, e.getMessage());
        } finally {
            if (null != sdkInstance) {
                sdkInstance.setSsoInProgress(false);
            }
        }
    }

    /**
     * Dedicated method to fetch the MaaS360RemoveMDMControlStatus from the mdm component.
     *
     * @param aidlInterface
     * The RemoteService object mainly used for fetching the encrypted MaaS360RemoveMDMControlStatus object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed MaaS360RemoveMDMControlStatus object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws javax.crypto.BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360RemoveMDMControlStatus fetchRemoveMdmControlStatus(RemoteServiceInterface aidlInterface, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360RemoveMDMControlStatus removeMDMControlStatus;

        // The getConfigEntries reply holds the encoded removal status pair. No log is written on
        // an empty reply, and the null result matters, because dispatchEvent treats a null removal
        // status as removal.
        String[] encRemoveMDMControlStatus = aidlInterface.getConfigEntries();
        if (encRemoveMDMControlStatus == null || encRemoveMDMControlStatus.length == 0) {
            removeMDMControlStatus = null;
        } else {
            removeMDMControlStatus = ModelDecoder.deserializeModel(encRemoveMDMControlStatus[0],
                    encRemoveMDMControlStatus[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return removeMDMControlStatus;

    }


    /**
     * Dedicated method to fetch the MaaS360AppConfig from the mdm component.
     *
     * @param aidlInterface
     * The RemoteService object mainly used for fetching the encrypted MaaS360AppConfig object.
     * @param token
     * The container token received through the remote call.
     * @return
     * Returns the parsed MaaS360AppConfig object.
     * @throws RemoteException
     * Exception thrown when the remote call fails.
     * @throws javax.crypto.BadPaddingException
     * @throws SdkNotActivatedException
     * Exception thrown when the SDK is not activated while the event is processed.
     */
    public static MaaS360AppConfig fetchAppConfig(RemoteServiceInterface aidlInterface, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360AppConfig appConfig;

        // The getIdentityNames reply holds the encoded app configuration pair; null or empty gives
        // null.
        String[] encAppConfig = aidlInterface.getIdentityNames();
        if (encAppConfig == null || encAppConfig.length == 0) {
            FileLogger.debug(logTag, "MaaS360AppConfig response is null.");
            appConfig = null;
        } else {
            appConfig = ModelDecoder.deserializeModel(encAppConfig[0],
                    encAppConfig[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return appConfig;
    }

    /**
     * Dispatches with force false, so duplicate policy, security info and app config updates are
     * filtered, and a policy is also handed to the callbacks object.
     */
    public static void notifyListeners(IMaaS360Parcelable currentObj, Event evt) throws SdkNotActivatedException {
        boolean force = false;
        dispatchEvent(currentObj, evt, force);
    }

    /**
     * Routes one decoded model to its handler by event type. The parcelable must be the model
     * class that matches evt, since each case casts it directly and a mismatch throws
     * ClassCastException. getInstance(true) can throw SdkNotActivatedException before any
     * handling. force only affects the policy, device security info and app config cases, where it
     * bypasses their duplicate checks.
     */
    public static void dispatchEvent(IMaaS360Parcelable maaS360Parcelable, Event evt,
                                     boolean force) throws SdkNotActivatedException {
        MaaS360Sdk sdkInstance = MaaS360Sdk.getInstance(true);
        // Fetched once up front; several cases call it directly, with no null check.
        SdkListener listener = sdkInstance.getListener();

        FileLogger.info(logTag, "Notifying listeners for event  : ", evt.toString());
        switch (evt) {
            case POLICY_CHANGE:
                MaaS360Policy policy = (MaaS360Policy) maaS360Parcelable;
                applyPolicy(sdkInstance, policy, force);
                break;
            case DOCS_APP_CONFIG_UPDATE:
                // Docs config is sent as is, with no change check and no callbacks update.
                sdkInstance.sendDocsAppConfig((MaaS360DocsAppConfig) maaS360Parcelable);
                break;
            case PIM_APP_CONFIG_UPDATE:
                applyPimAppConfig(sdkInstance, (MaaS360PIMAppConfig) maaS360Parcelable);
                break;
            case THIRD_PARTY_CERT_PINNING_INFO_CHANGE:
                applyCertPinningInfo(sdkInstance, (MaaS360CertPinningInfo) maaS360Parcelable);
                break;
            case BROWSER_APP_CONFIG_UPDATE:
                applyBrowserAppConfig(sdkInstance, (MaaS360BrowserAppConfig) maaS360Parcelable);
                break;
            case DEVICE_SECURITY_INFO_CHANGE:
                MaaS360DeviceSecurityInfo maaS360DeviceSecurityInfo = (MaaS360DeviceSecurityInfo) maaS360Parcelable;
                applyDeviceSecurityInfo(sdkInstance, maaS360DeviceSecurityInfo, force);
                break;
            case SELECTIVE_WIPE_STATUS_CHANGE:
                MaaS360SelectiveWipeStatus maaS360SelectiveWipeStatus = (MaaS360SelectiveWipeStatus) maaS360Parcelable;
                applySelectiveWipeStatus(sdkInstance, maaS360SelectiveWipeStatus);
                break;
            // A shared-device login change is handled exactly like CONTEXT_CHANGE, since
            // applyContext performs the signed-out check.
            case SHARED_DEVICE_LOGIN_STATUS_CHANGE:
                MaaS360Context context = (MaaS360Context) maaS360Parcelable;
                applyContext(sdkInstance, context);
                break;
            case REMOVE_MDM_CONTROL:
                MaaS360RemoveMDMControlStatus removeMDMControlStatus = (MaaS360RemoveMDMControlStatus) maaS360Parcelable;
                // A null status counts as removal: the SDK is deactivated and the listener is told
                // control was removed. A status reporting that control is still in place does
                // nothing.
                if(removeMDMControlStatus == null || removeMDMControlStatus.isMDMControlRemoved()) {
                    sdkInstance.deactivate(LockReason.DEACTIVATED_MAAS);
                    listener.onStatusUpdate(MaasRemovalReason.REMOVED_MDM_CONTROL);
                }
                break;
            case USER_INFO_CHANGE:
                // User info and identity attributes are stored and passed to the listener without
                // null or change checks, so repeated identical updates all reach the listener.
                MaaS360UserInfo userInfo = (MaaS360UserInfo) maaS360Parcelable;
                sdkInstance.setUserInfo(userInfo);
                listener.onUserInfoUpdate(userInfo);
                break;
            case DEVICE_IDENTITY_ATTRIBUTE_CHANGE:
                MaaS360DeviceIdentityAttributes deviceIdentityAttributes =
                        (MaaS360DeviceIdentityAttributes) maaS360Parcelable;
                sdkInstance.setDeviceIdentity(deviceIdentityAttributes);
                listener.onDeviceIdentityUpdate(deviceIdentityAttributes);
                break;
            case CONTEXT_CHANGE:
                applyContext(sdkInstance, (MaaS360Context) maaS360Parcelable);
                break;
            case FIRST_PARTY_APP_CONTEXT_CHANGE:
                applyFirstPartyAppContext(sdkInstance, (MaaS360FirstPartyAppContext)
                        maaS360Parcelable);
                break;
            case CONTAINER_SSO_LOCK_UPDATE:
                // The parcelable is ignored here; the listener gets the lock state already stored
                // on the SDK instance, such as the one checkForSso sets.
                listener.onContainerLockChanged(sdkInstance.isContainerLocked());
                break;
            case APP_CONFIG_UPDATE:
                applyAppConfig(sdkInstance, (MaaS360AppConfig) maaS360Parcelable, force);
                break;
            case SDK_ACTIVATED:
                // An activation event is reported to the listener as a reset; no stored state
                // changes here.
                listener.onSdkReset();
                break;
            case DEVICE_NETWORK_STATE_UPDATE:
                applyDeviceNetworkState(sdkInstance, (MaaS360DeviceNetworkState) maaS360Parcelable);
                break;
            case MAAS360_GATEWAY_STATUS_CHANGE:
                // The enterprise gateway must be a ContainerDelegate, or this cast throws.
                ContainerDelegate enterpriseGateway = (ContainerDelegate) sdkInstance.getEnterpriseGateway();
                enterpriseGateway.updateGatewayConnection((MaaS360GatewayConnectionInfo) maaS360Parcelable);
                break;
            case MAAS_SUPPORT_INFO_UPDATE:
                applySupportInfo(sdkInstance, (MaaS360SupportInfo)maaS360Parcelable);
                break;
            // Events without a case are ignored after the info log.
            default:
                break;
        }
    }

    /**
     * Swaps in the new network state and gives the gateway both states; the old one must be read
     * before setNetworkState, or the gateway would receive the new state twice.
     */
    private static void applyDeviceNetworkState(MaaS360Sdk sdkInstance,
                                                MaaS360DeviceNetworkState networkState) {

        MaaS360DeviceNetworkState oldState = sdkInstance.getNetworkState();
        sdkInstance.setNetworkState(networkState);
        ContainerDelegate enterpriseGateway = (ContainerDelegate) sdkInstance.getEnterpriseGateway();
        enterpriseGateway.applyNetworkState(networkState, oldState);
    }

    /**
     * Applies a browser config only when it is not equal to the stored one; an identical update
     * changes nothing and notifies no one. The previous config goes to the gateway alongside the
     * new one.
     */
    private static void applyBrowserAppConfig(MaaS360Sdk sdkInstance,
                                              MaaS360BrowserAppConfig maaS360BrowserAppConfig) {
        MaaS360BrowserAppConfig oldBrowserAppConfig = sdkInstance.getBrowserAppConfig();
        if (!maaS360BrowserAppConfig.equals(oldBrowserAppConfig)) {
            sdkInstance.sendBrowserAppConfig(maaS360BrowserAppConfig);
            ContainerDelegate enterpriseGateway = (ContainerDelegate) sdkInstance.getEnterpriseGateway();
            enterpriseGateway.applyBrowserConfig(maaS360BrowserAppConfig, oldBrowserAppConfig);
            // The callbacks object is optional; when it is null, only the SDK instance and the
            // gateway receive the config.
            if (sdkInstance.getCallbacks() != null) {
                sdkInstance.getCallbacks().setBrowserAppConfig(maaS360BrowserAppConfig);
            }
        }
    }

    /**
     * Sends the PIM config every time, with no change check, and mirrors it to the callbacks
     * object when one is present.
     */
    private static void applyPimAppConfig(MaaS360Sdk sdkInstance,
                                           MaaS360PIMAppConfig maaS360PIMAppConfig) {
        sdkInstance.sendPimAppConfig(maaS360PIMAppConfig);
        if (sdkInstance.getCallbacks() != null) {
            sdkInstance.getCallbacks().setPimAppConfig(maaS360PIMAppConfig);
        }
    }

    /**
     * Sends the first-party app context every time, with no change check, and mirrors it to the
     * callbacks object when one is present.
     */
    private static void applyFirstPartyAppContext(MaaS360Sdk sdkInstance,
                                           MaaS360FirstPartyAppContext context) {
        sdkInstance.sendFirstPartyAppContext(context);
        if (sdkInstance.getCallbacks() != null) {
            sdkInstance.getCallbacks().setFirstPartyAppContext(context);
        }
    }

    /**
     * Null info is skipped. Any other value, including the empty object fetchCertPinningInfo
     * builds for an empty reply, is stored first, and then CertPinningHelper is refreshed.
     */
    private static void applyCertPinningInfo(MaaS360Sdk sdkInstance,
                                             MaaS360CertPinningInfo maaS360ThirdPartyCertPinningInfo) {
        if(maaS360ThirdPartyCertPinningInfo != null)
        {
            sdkInstance.setCertPinningInfo(maaS360ThirdPartyCertPinningInfo);
            CertPinningHelper.getInstance().refresh();
        }
    }

    /**
     * Applies a device security update. Null is ignored, and a copy equal to the stored info is
     * ignored unless force is set. Otherwise the info is stored, the log level is applied, the
     * rooted-device restriction is checked against the current policy, and the listener is
     * notified.
     */
    private static void applyDeviceSecurityInfo(final MaaS360Sdk sdkInstance,
                                                final MaaS360DeviceSecurityInfo maaS360DeviceSecurityInfo, boolean force) {
        if(maaS360DeviceSecurityInfo == null) {
            FileLogger.warn(logTag, "Ignoring null device security info update");
            return;
        }

        // Example: with force false and stored info equal to the new one, the method returns here
        // and the listener is not called; with force true, the same update runs through fully.
        MaaS360DeviceSecurityInfo oldSecurityInfo = sdkInstance.getSecurityInfo();
        if(!force && oldSecurityInfo != null && oldSecurityInfo.equals(maaS360DeviceSecurityInfo)) {
            FileLogger.warn(logTag, "Ignoring extraneous device security info update.");
            return;
        }
        // Stored before the policy lookup, so the new info is in place even if the SDK turns out
        // not to be activated below.
        sdkInstance.setSecurityInfo(maaS360DeviceSecurityInfo);
        try {
            // If SdkApi.getPolicy throws SdkNotActivatedException, the log level and the root
            // check are skipped, but the listener is still notified after the catch.
            MaaS360Policy policy = SdkApi.getPolicy();
            LogFileManager.applyLogLevel(maaS360DeviceSecurityInfo);
            if(policy!=null) {
                // All three must hold for app data to be cleared through IntentRouter: the policy
                // restricts rooted devices, the new info reports root, and root checking is
                // enabled in the settings.
                if(policy.shouldRestrictRootedDevice()&& maaS360DeviceSecurityInfo.isDeviceRooted()
                        && sdkInstance.getSettings().isRootCheckEnabled()) {
                    FileLogger.debug(logTag, "Device rooted and restriction is on. " +
                            "Applying rooted device restriction.");
                    IntentRouter.clearAppData(sdkInstance.getAppContext());
                }
            }

        } catch (SdkNotActivatedException e) {
            FileLogger.warn(logTag, "Handle device security update. SDK not activated");
        }
        sdkInstance.getListener().onSecurityInfoUpdate(maaS360DeviceSecurityInfo);


    }

    /**
     * App config is applied when force is set, when none is stored yet, or when the stored one is
     * not equal to the new one; applying means storing it and then notifying the listener.
     */
    private static void applyAppConfig(MaaS360Sdk sdkInstance,
                                       MaaS360AppConfig maaS360AppConfig, boolean force) {
        MaaS360AppConfig oldAppConfig = sdkInstance.getAppConfig();

        if (force || oldAppConfig == null || !oldAppConfig.equals(maaS360AppConfig)) {
            sdkInstance.setAppConfig(maaS360AppConfig);
            sdkInstance.getListener().onAppConfigUpdate(maaS360AppConfig);
        } else {
            FileLogger.warn(logTag, "Ignoring extraneous app config update");
        }
    }

    /**
     * Applies a new policy to every consumer: the SDK instance, PolicyManager restriction flags,
     * rooted-device and analytics state, the package whitelist, the gateway and the listener. Null
     * is ignored. A policy that the stored one reports as a duplicate skips all of this unless
     * force is set. The callbacks object still receives the policy whenever force is false,
     * duplicate or not.
     */
    private static void applyPolicy(final MaaS360Sdk sdkInstance, MaaS360Policy maaS360Policy,
                                    boolean force) {
        if (maaS360Policy == null) {
            FileLogger.warn(logTag, "Ignoring null policy update");
            return;
        }

        // Read before setPolicy so the gateway can be given the previous policy below; it is null
        // for the first policy.
        MaaS360Policy oldPolicy = sdkInstance.getPolicy();
        if (force || oldPolicy == null || !oldPolicy.isDuplicatePolicy(maaS360Policy)) {
            sdkInstance.setPolicy(maaS360Policy);
            // The policy's allowed flags are inverted into restrict flags: for example, copy-paste
            // allowed true becomes restrict copy-paste false. Print and save-as follow the same
            // rule.
            PolicyManager.getInstance().setRestrictCopyPaste(!maaS360Policy.isCopyPasteAllowed());
            PolicyManager.getInstance().setRestrictSaveAs(!maaS360Policy.isSaveAsAllowed());
            // Only FeatureState.DISABLED restricts screenshots; any other state leaves the
            // restrict flag false.
            boolean restrict = FeatureState.DISABLED == maaS360Policy.isScreenshotAllowed();
            PolicyManager.getInstance().setRestrictScreenshot(restrict);
            PolicyManager.getInstance().setRestrictRootedDevice(maaS360Policy.shouldRestrictRootedDevice());
            PolicyManager.getInstance().setRestrictNotificationsOnLock(maaS360Policy.isRestrictNotificationsOnLock());
            PolicyManager.getInstance().setRestrictPrint(!maaS360Policy.isPrintAllowed());
            PolicyManager.getInstance().setSecureViewerEnabled(maaS360Policy.isSecureViewerEnabled());
            PolicyManager.getInstance().setSecureEditorEnabled(maaS360Policy.isSecureEditorEnabled());
            try {
                // If the SDK is not activated, the rest of this try block is skipped and only a
                // warning is logged; the whitelist, import flags, gateway and listener steps after
                // it still run.
                MaaS360Sdk maaS360SdkInstance = MaaS360Sdk.getInstance(false);
                MaaS360DeviceSecurityInfo securityInfo = SdkApi.getDeviceSecurityInfo();

                // Same three-part root check as in applyDeviceSecurityInfo, here made with the
                // stored device security info against the new policy, so a policy change alone can
                // trigger the data clear when the stored info already reports root.
                if(securityInfo != null && securityInfo.isDeviceRooted()&&
                        sdkInstance.getSettings().isRootCheckEnabled()
                        && maaS360Policy.shouldRestrictRootedDevice()) {
                    FileLogger.debug(logTag, "Device rooted and restriction is on. " +
                            "Applying rooted device restriction.");
                    IntentRouter.clearAppData(sdkInstance.getAppContext());
                }
                // Analytics is initialized when the policy enables it and it is not yet running,
                // and uninitialized in the reverse case; when the state already matches, nothing
                // happens.
                if (maaS360Policy.isAppAnalyticsEnabled()
                        && !maaS360SdkInstance.isAnalyticsInitialized()) {
                    maaS360SdkInstance.initAnalytics();
                } else if (!maaS360Policy.isAppAnalyticsEnabled()
                        && maaS360SdkInstance.isAnalyticsInitialized()) {
                    maaS360SdkInstance.unInitializeAnalytics();
                }

            } catch (SdkNotActivatedException e) {
                FileLogger.warn(logTag, "Handle Policy update. SDK not activated");
            } catch (IllegalAccessException e) {
                FileLogger.warn(logTag, "Handle Policy update. Exception in unInitializeAnalytics");
            }
            // A fresh set is built for each applied policy; because it is a set, a package added
            // from several sources appears once.
            Set<String> whiteListApps = new HashSet<String>();

            String notificationPackage = sdkInstance.findMaasPackageName();
            String browserAppPackage = MaaS360AppUtils.getSecureBrowserPackage(
                    sdkInstance.getMaasPackageName());
            String pimAppPackage = MaaS360AppUtils.getPimPackage(sdkInstance.getMaasPackageName());
            String docsAppPackage = MaaS360AppUtils.getDocsPackage(sdkInstance.getMaasPackageName());
            // The notification package is added only when findMaasPackageName returns one; the
            // browser, PIM and docs packages derived from the SDK's package name are added as
            // returned.
            if(notificationPackage!=null) {
                whiteListApps.add(notificationPackage);
            }
            whiteListApps.add(browserAppPackage);
            whiteListApps.add(pimAppPackage);
            whiteListApps.add(docsAppPackage);
            if(maaS360Policy.getWhiteListedApps()!=null) {
                whiteListApps.addAll(maaS360Policy.getWhiteListedApps());
            }
            // The app's own package is always added, whatever the policy's list contains.
            whiteListApps.add(sdkInstance.getAppContext().getApplicationInfo().packageName);
            PolicyManager.getInstance().setWhiteListedApps(whiteListApps);
            PolicyManager.getInstance().setRestrictImportFromCamera(maaS360Policy.isRestrictImportFromCamera());
            PolicyManager.getInstance().setRestrictImportFromGallery(maaS360Policy.isRestrictImportFromGallery());
            PolicyManager.getInstance().setRestrictImportFromSDCard(maaS360Policy.isRestrictImportFromSDCard());
            PolicyManager.getInstance().setAllowImportFromApps(maaS360Policy.isAllowImportFromApps());
            PolicyManager.getInstance().setFileImportAllowedApps(maaS360Policy.getFileImportAllowedApps());
            PolicyManager.getInstance().setRestrictImport(maaS360Policy.isRestrictImport());
            PolicyManager.getInstance().setWorkplaceApps(maaS360Policy.getWorkplaceApps());

            // Runs after the try block above, with its own exception handling, and again
            // uninitializes analytics when the policy disables it and it is still initialized.
            applyPolicyAnalytics(maaS360Policy);

            ContainerDelegate enterpriseGateway =
                    (ContainerDelegate) sdkInstance.getEnterpriseGateway();
            // The gateway receives both the new policy and the one it replaces.
            enterpriseGateway.applyPolicy(maaS360Policy, oldPolicy);

            sdkInstance.getListener().onPolicyChanged(maaS360Policy);
        } else {
            // The ignored duplicate is logged with its name and version.
            FileLogger.warn(logTag, "Ignoring extraneous policy update :  " +
                    maaS360Policy.getName() + "  Version - " + maaS360Policy.getVersion());
        }
        // Runs for applied and ignored policies alike; a forced dispatch never updates the
        // callbacks object.
        if (sdkInstance.getCallbacks() != null && !force) {
            sdkInstance.getCallbacks().setPolicy(maaS360Policy);
        }
    }

    /**
     * Uninitializes analytics when the policy disables it and it is initialized; both possible
     * exceptions are logged as errors and swallowed.
     */
    private static void applyPolicyAnalytics(MaaS360Policy policy) {
        try {
            MaaS360Sdk maaS360SdkInstance = MaaS360Sdk.getInstance(false);
            if (!policy.isAppAnalyticsEnabled() && maaS360SdkInstance.isAnalyticsInitialized()) {
                maaS360SdkInstance.unInitializeAnalytics();
            }
        } catch (IllegalAccessException e) {
            FileLogger.error(logTag,e.getMessage());
        } catch (SdkNotActivatedException e) {
            FileLogger.error(logTag,e.getMessage());

        }

    }

    /**
     * Stores and announces the new context, including null, before any checks. Then, for a shared
     * device whose user is not signed in, it deactivates the SDK with the shared-device-signed-out
     * reason and reports that reason to the listener.
     */
    private static void applyContext(MaaS360Sdk sdkInstance, MaaS360Context maaS360Context) {
        sdkInstance.setMaasContext(maaS360Context);
        sdkInstance.getListener().onContextUpdate(maaS360Context);

        //
        // Selective wipe shared device if it is signed out
        //
        if (maaS360Context == null) {
            FileLogger.warn(logTag, "Received null update for shared device status update.");
            return;
        }

        // Example: shared true with signed-in false deactivates; a device that is not shared, or
        // one with a signed-in user, leaves the SDK active.
        if (maaS360Context.isSharedDevice() && !(maaS360Context.isUserSignedIn())) {
            FileLogger.debug(logTag, "Shared device. User not signed in. Selective wipe data.");
            sdkInstance.deactivate(LockReason.SHARED_DEVICE_SIGNED_OUT);
            sdkInstance.getListener().onStatusUpdate(MaasRemovalReason.SHARED_DEVICE_SIGNED_OUT);
        }
    }

    /**
     * Null is ignored. Otherwise the status is stored and announced first, and then it may trigger
     * a wipe, a deactivation or both, in that order, each using the status's selective wipe
     * reason.
     */
    private static void applySelectiveWipeStatus(MaaS360Sdk sdkInstance,
                                                 MaaS360SelectiveWipeStatus maaS360SelectiveWipeStatus) {

        if (maaS360SelectiveWipeStatus == null) {
            FileLogger.warn(logTag, "Received null for selective wipe status update");
            return;
        }

        sdkInstance.setSelectiveWipeStatus(maaS360SelectiveWipeStatus);
        sdkInstance.getListener().onSelectiveWipeStatus(maaS360SelectiveWipeStatus);

        if (maaS360SelectiveWipeStatus.isSelectiveWipeEnforced()) {
            sdkInstance.wipe(maaS360SelectiveWipeStatus.getSelectiveWipeReason());
        }

        // Independent of the wipe flag: a status with only block-container set deactivates without
        // wiping, and the listener is told the container is blocked.
        if (maaS360SelectiveWipeStatus.isBlockContainerOnWipe()) {
            sdkInstance.deactivate(maaS360SelectiveWipeStatus.getSelectiveWipeReason());
            sdkInstance.getListener().onStatusUpdate(MaasRemovalReason.CONTAINER_BLOCKED);
        }
    }

    public static MaaS360DeviceNetworkState fetchDeviceNetworkState(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360DeviceNetworkState networkState;

        // The getErrors reply holds the encoded device network state pair; null or empty gives
        // null.
        String[] encNetworkState = aidlService.getErrors();

        if (encNetworkState == null || encNetworkState.length == 0) {
            FileLogger.debug(logTag, "MaaS360GatewayConfig response is null.");
            networkState = null;
        } else {
            networkState = ModelDecoder.deserializeModel(encNetworkState[0],
                    encNetworkState[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return networkState;
    }

    /**
     * Unlike the parameterless fetches, this sends the gateway id to the service, wrapped in a
     * guid model and encrypted with the token. The reply pair is decoded like the rest, and null
     * or empty gives null.
     */
    public static MaaS360GatewayConnectionInfo fetchGatewayConnectionInfo(RemoteServiceInterface aidlService, String token,
                                                                          MaaS360Sdk sdkInstance, String gatewayId)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360GatewayConnectionInfo gatewayConnectionInfo;
        String[] encGatewayGuid = SecureUtils.encryptParcelable(token, new MaaS360GatewayGuid(gatewayId));
        String[] encGatewayConnectionInfo =  aidlService.getGatewayConnectionInfo(encGatewayGuid);

        if (encGatewayConnectionInfo == null || encGatewayConnectionInfo.length == 0) {
            FileLogger.debug(logTag, "MaaS360GatewayConnectionInfo response is null.");
            gatewayConnectionInfo = null;
        } else {
            gatewayConnectionInfo = ModelDecoder.deserializeModel(encGatewayConnectionInfo[0],
                    encGatewayConnectionInfo[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }
        return gatewayConnectionInfo;
    }

    public static MaaS360SupportInfo fetchSupportInfo(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360SupportInfo maaS360SupportInfo;

        // The getPending reply holds the encoded support info pair; null or empty gives null,
        // which applySupportInfo ignores.
        String[] encSupportInfo = aidlService.getPending();

        if (encSupportInfo == null || encSupportInfo.length == 0) {
            FileLogger.debug(logTag, "MaaS360SupportInfo response is null.");
            maaS360SupportInfo = null;
        } else {
            maaS360SupportInfo = ModelDecoder.deserializeModel(encSupportInfo[0],
                    encSupportInfo[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return maaS360SupportInfo;
    }

    /**
     * Logs the request and then makes the clearCache remote call; a RemoteException propagates to
     * the caller.
     */
    public static void promptPin(RemoteServiceInterface aidlService, String token, boolean requiresAuth) throws RemoteException {
        FileLogger.debug(logTag,"Prompting for PIN from SDK.");
        aidlService.clearCache();
    }

    /**
     * Logs the request and then makes the reloadConfig remote call; a RemoteException propagates
     * to the caller.
     */
    public static void showPinExpiryNotification(RemoteServiceInterface aidlService, String token) throws RemoteException {
        FileLogger.debug(logTag,"Showing notification for PIN expiry from SDK.");
        aidlService.reloadConfig();
    }

    /**
     * Stores support info only when it is non-null and not equal to the stored one; unlike the
     * other handlers, it notifies no listener.
     */
    private static void applySupportInfo(MaaS360Sdk sdkInstance,
                                          MaaS360SupportInfo supportInfo) {
        MaaS360SupportInfo oldSupportInfo = sdkInstance.getSupportInfo();
        if (supportInfo!=null && !supportInfo.equals(oldSupportInfo)) {
            sdkInstance.setSupportInfo(supportInfo);
        }
    }

    public static MaaS360IPCEncryptionInfo fetchIpcEncryptionInfo(RemoteServiceInterface aidlService, String token)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {

        MaaS360IPCEncryptionInfo mdmEncodingInfo;

        // The getSnapshot reply holds the encoded IPC encryption info pair; null or empty gives
        // null.
        String[] encEncodingInfo = aidlService.getSnapshot();

        if (encEncodingInfo == null || encEncodingInfo.length == 0) {
            FileLogger.debug(logTag, "MaaS360IPCEncryptionInfo response is null.");
            mdmEncodingInfo = null;
        } else {
            mdmEncodingInfo = ModelDecoder.deserializeModel(encEncodingInfo[0],
                    encEncodingInfo[1], token, MaaS360Sdk.getInstance(true).getErrorCode());
        }

        return mdmEncodingInfo;

    }

    /**
     * Encrypts the analytics data with the token and returns the service's boolean answer from
     * sendAnalyticsData; a RemoteException propagates to the caller.
     */
    public static boolean reportAnalytics(String token, RemoteServiceInterface aidlService,
                                          MaaS360AnalyticsData data) throws RemoteException {
        String[] encData = SecureUtils.encryptParcelable(token, data);
        return aidlService.sendAnalyticsData(encData);
    }

}
