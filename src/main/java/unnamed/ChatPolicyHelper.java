/*
 * Static helpers that turn the chat policy into app behaviour. They report and broadcast offline
 * state, save and restore the user's presence around going offline, and build default settings
 * JSON. They also apply policy changes to stored settings, credentials and certificates, and
 * decide how certificate errors are surfaced. Policy is read fresh from the app policy on each
 * call and nothing is cached here. History limits flow from policy through
 * clampServerHistoryPeriod into SettingInfo, which is stored as JSON on the account; a larger
 * server limit or a changed server URL resets conversation log fetching.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChatPolicyHelper {

    static final String TAG = ChatPolicyHelper.class.getSimpleName();

    /**
     * Offline means either no network or presence set to "Offline"; the network check runs first,
     * so the account is only loaded when the network is available.
     */
    public static boolean isOffline() {
        boolean isOffline = false;
        if (ChatProviderHelper.isNetworkUnavailable(MaaS360SecureChatApplication.getInstance())
                || isUserOffline()) {
            isOffline = true;
        }
        return isOffline;
    }

    /**
     * Loads the account on each call, and a missing account counts as online; the match on
     * "Offline" is exact and case-sensitive, the same value backupAndSetOffline writes.
     */
    public static boolean isUserOffline() {
        boolean isOffline = false;
        AccountDetails accountDetails = AccountDetails.loadAccount();
        if (accountDetails != null && "Offline".equals(accountDetails.getPresence())) {
            isOffline = true;
        }
        return isOffline;
    }

    /**
     * Broadcasts an event if the device or user is currently offline
     */
    public static void notifyOfflineState() {
        // The device check comes first, so when both conditions hold only DEVICE_WENT_OFFLINE is
        // sent; a call sends at most one broadcast, and none when online.
        if (ChatProviderHelper.isNetworkUnavailable(MaaS360SecureChatApplication.getInstance())) {
            BroadcastSender.sendLocalBroadcast("DEVICE_WENT_OFFLINE", null);
        } else if(ChatPolicyHelper.isUserOffline()) {
            BroadcastSender.sendLocalBroadcast("USER_WENT_OFFLINE", null);
        }
    }

    /**
     * Backs up user's current presence state before assigning it to Offline
     */
    public static void backupAndSetOffline() {
        // Without an account nothing is backed up and presence is left as is.
        AccountDetails accountDetails = AccountDetails.loadAccount();
        if (accountDetails != null) {
            //backup user presence so it can be restored later
            ProfileKeyStore.put("presenceStateBackup", accountDetails.getPresence());

            //set user presence to offline
            AccountDetails.updatePresence("Offline");
        }
    }

    /**
     * Restores user presence from previous backup
     */
    public static void restorePresenceState() {
        AccountDetails accountDetails = AccountDetails.loadAccount();
        if (accountDetails != null) {
            //restore user presence
            String presenceStateBackup = ProfileKeyStore.findValue("presenceStateBackup");
            // An empty or missing backup leaves the current presence unchanged.
            if (!TextUtils.isEmpty(presenceStateBackup)) {
                AccountDetails.updatePresence(presenceStateBackup);
            }
        }
    }

    /**
     * Builds a default SettingInfo JSON with notifications and vibration on, the default
     * notification sound, and history limits from the chat policy or a fixed fallback.
     */
    public static String buildSettingsString() {
        Context context = MaaS360SecureChatApplication.getInstance();
        MaaS360ChatPolicy chatPolicy = MaaS360AppPolicy.getChatPolicy();
        SettingInfo settingInfo = new SettingInfo();

        int defItemValue;
        int defValue;
        Uri notificationUri;
        // Sync mode is stored as an enum ordinal here and in the policy branch, so reordering
        // ChatSyncMode changes what stored settings mean.
        defItemValue = MaaS360ChatPolicy.ChatSyncMode.LONG_LIVE.ordinal();
        // 2 requests the default notification sound; the result can be null when no default is
        // set.
        notificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, 2/*default notification*/);

        settingInfo.setNotification(true);
        if (notificationUri != null) {
            settingInfo.setRingtone(notificationUri.toString()); //sets up the default notification tone
        } else {
            // With no default sound the ringtone setting holds the silent label text instead of a
            // URI.
            settingInfo.setRingtone(context.getResources().getString(StringIds3.pref_notification_ringtone_silent));
        }
        settingInfo.setVibrate(true);

        if (chatPolicy != null) {
            // Local, policy and server limits all start from the same policy period, but the
            // server limit is capped by the policy's server period; e.g. period 90 with server
            // period 30 gives local 90 and server 30.
            settingInfo.setHistoryLimit(chatPolicy.getChatConversationHistoryPeriod());
            settingInfo.setPolicyHistoryLimit(chatPolicy.getChatConversationHistoryPeriod());
            settingInfo.setSyncMode(chatPolicy.getChatSyncMode().ordinal());
            settingInfo.setServerHistoryLimit(clampServerHistoryPeriod(chatPolicy.getChatConversationHistoryPeriod()));
        } else {
            //fallback value when no policy is available
            defValue = 90;

            settingInfo.setHistoryLimit(defValue);
            settingInfo.setPolicyHistoryLimit(defValue);
            settingInfo.setSyncMode(defItemValue);
            settingInfo.setServerHistoryLimit(defValue);
        }

        // Marks the limit as not user-chosen, so checkPolicyChanges will replace it with the
        // policy value.
        settingInfo.setUserChangedHistoryLimit(false);

        return settingInfo.toJson();
    }

    /**
     * Schedules cleanup of data
     * @param dataClearRequested, When set to true will execute data cleanup operation else does this based on
     *        last completion time.
     */
    public static void scheduleDataCleanup(final boolean dataClearRequested) {
        // Runs on the background executor, so the caller returns before the time check or cleanup
        // happens.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                boolean isExecutionDue; //done only once in 24 hrs

                long lastDataCleanup = ProfileKeyStore.getLong("lastDataCleanupTimestamp");
                // 86400000 ms is 24 hours; Math.abs makes a stored time in the future count by its
                // distance too, so a last run 25 hours ago or 25 hours ahead are both due.
                isExecutionDue = (Math.abs(System.currentTimeMillis() - lastDataCleanup) > 86400000L);

                // A forced request skips the time check entirely.
                if (isExecutionDue || dataClearRequested) {
                    FileLogger.debug(TAG, "Cleaning up data");
                    // Cleanup here is obtaining the database helper and calling notifyChanged on
                    // it; a null helper means nothing is done.
                    ConversationStore helper = ChatDatabaseHelperFactory.createDatabaseHelper();
                    if(helper != null){
                        helper.notifyChanged();
                    }
                } else {
                    FileLogger.debug(TAG, "Not cleaning data as it was done within the last specified time period");
                }
            }
        });

    }

    /**
     * Extracts and returns the untrusted certificate from a reported exception due to 'path validation error'
     * @param certPathValidatorException, the cause that explains the reason behind cert path validation error
     * @return the discovered untrusted certificate(if available) or null
     */
    public static X509Certificate getUntrustedCertificate(CertPathValidatorException certPathValidatorException) {
        // Walks the whole path and overwrites cert each time, so the result is the last
        // X509Certificate in path order, e.g. the intermediate for a path [leaf, intermediate]; a
        // null argument or a path with no X509 entries gives null.
        X509Certificate cert = null;
        if (certPathValidatorException != null) {
            Collection<? extends Certificate> certsInPath = certPathValidatorException.getCertPath().getCertificates();
            for (Certificate certInPath : certsInPath) {
                List<X509Certificate> tempList = new ArrayList<X509Certificate>();
                if (certInPath instanceof X509Certificate) {
                    tempList.add((X509Certificate) certInPath);
                }
                if (!tempList.isEmpty()) {
                    cert = tempList.get(0);
                }
            }
        }
        return cert;
    }

    /**
     * Returns the cause for a certificate validation error
     * @param exception, from which the 'cause' needs to be extracted
     * @return the cause for the certificate validation error if one is found else returns null
     */
    public static CertPathValidatorException getCertPathValidatorException(ChatWrapperException exception) {
        // Unwraps exactly two levels: the wrapper's cause must be a CertificateException whose own
        // cause is a CertPathValidatorException; any other chain, or a null argument, gives null.
        Throwable cause = null;

        if (exception != null) {
            if ((cause = exception.getCause()) != null && cause instanceof CertificateException) {
                cause = ((CertificateException) cause).getCause();
                if (cause != null && cause instanceof CertPathValidatorException) {
                    CertPathValidatorException validationException = (CertPathValidatorException) cause;
                    return validationException;
                }
            }
        }

        return null;
    }

    /**
     * Parses the exception and takes appropriate action to handle a certificate validation error
     * @param exception, resulting from chat operation that may contain the cause for failure
     */
    public static void handleUntrustedCertificate(ChatWrapperException exception) {
        //assuming reject-all config
        MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig certHandlingConfig
                = MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig.REJECT_ALL;
        certHandlingConfig = MaaS360AppPolicy.getChatPolicy().getUntrustedCertificateHandlingConfig();
        // Only PROMPT_USER and REJECT_ALL lead to a broadcast; any other setting returns silently.
        if (MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig.PROMPT_USER == certHandlingConfig) {
            //cert validation details
            Bundle extras = new Bundle();
            // Both lookups yield null for a failure that is not a certificate path error, and then
            // no prompt is sent.
            CertPathValidatorException certPathValidatorException = ChatPolicyHelper.getCertPathValidatorException(exception);
            X509Certificate cert = ChatPolicyHelper.getUntrustedCertificate(certPathValidatorException);
            if (cert != null) {
                // The certificate travels as a Serializable extra under "CERTIFICATE_EXTRA" for
                // whoever receives PROMPT_FOR_CERT_ERROR.
                extras.putSerializable("CERTIFICATE_EXTRA", cert);
                BroadcastSender.sendLocalBroadcast("PROMPT_FOR_CERT_ERROR", extras);
            }
        } else if (MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig.REJECT_ALL == certHandlingConfig) {
            BroadcastSender.sendLocalBroadcast("SHOW_REJECT_ALL_ERROR", null);
        }
    }

    /**
     * For each policy param , we need to verify if it has changed and if needed, handle the change.
     */
    public static void checkPolicyChanges() {
        FileLogger.debug(TAG, "Checking if any policy param changed that we need to handle");
        // Any exception in the steps below is logged at the end and the remaining steps are
        // skipped, so a settings failure also skips the server URL check.
        try{
            MaaS360ChatPolicy chatPolicy = MaaS360AppPolicy.getChatPolicy();

            //if chat is disabled, invalidate the app.
            if (!chatPolicy.ismSecureChatEnabled()) {
                FileLogger.debug(TAG, "Chat disabled from policy, invalidating app");
                SdkActivationManager.invalidateApp(true);
            } else {
                //if the latest policy rejects all certificates, delete all certificates from the local store
                if (MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig.REJECT_ALL == chatPolicy.getUntrustedCertificateHandlingConfig()) {
                    FileLogger.debug(TAG, "Policy set to reject all certs, clearing up local cert store");
                    CertificateDetails.deleteAllCertificates();
                }

                //check if user had selected a value higher than the policy defined value
                AccountDetails accountDetails = AccountDetails.loadAccount();
                if (accountDetails != null){
                    String settings = accountDetails.getSettings();
                    if (!TextUtils.isEmpty(settings)){
                        SettingInfo info = SettingInfo.fromJson(settings);
                        //get current server history period
                        int serverHistoryPeriod = info.getServerHistoryLimit();
                        int updatedValue = MaaS360AppPolicy.getChatPolicy().getChatConversationHistoryPeriod();
                        // Compares the stored local limit with the new policy value before it is
                        // overwritten; any difference, up or down, forces an immediate cleanup.
                        if (info.getHistoryLimit() != updatedValue) {
                            scheduleDataCleanup(true);
                        }
                        //if user selected value is higher than policy, set the history period to policy value
                        if (!info.getUserChangedHistoryLimit() || updatedValue < info.getHistoryLimit()){
                            info.setHistoryLimit(updatedValue);
                            info.setServerHistoryLimit(clampServerHistoryPeriod(updatedValue));
                        }else{
                            info.setServerHistoryLimit(clampServerHistoryPeriod(info.getHistoryLimit()));
                        }

                        //Sync the policy history period with settings
                        info.setPolicyHistoryLimit(updatedValue);

                        // Settings are written back whenever they were non-empty, even if no value
                        // changed.
                        String updatedSettings = info.toJson();
                        ContentValues values = new ContentValues();
                        values.put("settings", updatedSettings);
                        FileLogger.debug(TAG, "Updating conversation history value since admin selected a more restrictive value than user");
                        AccountDetails.updateAccount(values);

                        //Reset the values which are needed to download the older conversations
                        if(serverHistoryPeriod < info.getServerHistoryLimit() && "LYNC_2013".equals(chatPolicy.getChatServerType())){
                            FileLogger.debug(TAG, "policy history value increased, resetting values to download older conversations");
                            LyncUtils.resetConversationLogFetch();
                        }
                    }
                }

                // The stored auto-discover URL is compared case-insensitively with the policy URL;
                // a null stored URL counts as no change.
                if ("LYNC_2013".equals(chatPolicy.getChatServerType())) {
                    //check if server url has changed
                    LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
                    if(lyncAppDetails != null){
                        if(lyncAppDetails.getAutoDiscoverUrl() != null &&
                                !chatPolicy.getChatServerUrl().equalsIgnoreCase(lyncAppDetails.getAutoDiscoverUrl())){
                            FileLogger.debug(TAG, "Auto discover url changed, cleaning up older credentials and urls if needed");

                            //Reset the conversation log fetch values
                            LyncUtils.resetConversationLogFetch();

                            //change the auth info since server has changed
                            ContentValues authContentVals = new ContentValues();
                            // Clearing the token, its validity and the password keeps the old
                            // server's credentials from being reused against the new URL.
                            authContentVals.put("authTokenValidity", 0);
                            authContentVals.put("authToken", "");
                            authContentVals.put("password", "");
                            AccountDetails.updateAccount(authContentVals);

                            //change the server url & app id to the updated ones
                            ContentValues appDataVals = new ContentValues();
                            // Only the URL is replaced; the existing appId is carried over.
                            appDataVals.put("autoDiscoverUrl", chatPolicy.getChatServerUrl());
                            appDataVals.put("appId", lyncAppDetails.getAppId());
                            // The account is reloaded after this for the credential prompt, so the
                            // prompt sees the cleared credentials.
                            LyncAppDetails.saveAppDetails(appDataVals);

                            //prompt & take in user credentials
                            UiUtils.promptCredentials(AccountDetails.loadAccount(),
                                    MaaS360SecureChatApplication.getInstance().getString(StringIds3.chat_server_url_changed), true);
                        }
                    }
                }
            }

        }catch (Exception e) {
            FileLogger.error(TAG, e,  " Exception while handling policy change");
        }
    }

    /**
     * Returns a lowercase value for a given string
     * @param value, the string to be converted to lowercase
     * @return  if value is not empty/null , valued for value.toLowerCase else ""
     */
    public static String toLowerCaseSafe(String value){
        // Null and empty both give "", so callers can use the result without a null check;
        // lowercasing uses the default locale.
        return !TextUtils.isEmpty(value) ? value.toLowerCase() : "";
    }


    /**
     * Caps period at the policy's server history period, the same as Math.min; e.g. 90 with a
     * server period of 30 gives 30, while 20 stays 20.
     */
    public static int clampServerHistoryPeriod(int period){
        MaaS360ChatPolicy chatPolicy = MaaS360AppPolicy.getChatPolicy();
        int khiPeriod = chatPolicy.getChatServerConversationHistoryPeriod();
        period = period < chatPolicy.getChatServerConversationHistoryPeriod()
                ? period : khiPeriod;
        FileLogger.debug(TAG, "Server conversation history period : " + period);
        return period;
    }

    /**
     * The reset runs on the background executor and only for the "LYNC_2013" server type; other
     * types do nothing.
     */
    public static void resetHistoryIfLync(){
        if("LYNC_2013".equals(MaaS360AppPolicy.getChatPolicy().getChatServerType())){
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    FileLogger.debug(TAG, "User changed history period locally, resetting values for fetching history");
                    LyncUtils.resetConversationLogFetch();
                }
            });

        }
    }


}
