/*
 * Receives commands from a bound management app over a binder, decrypts their bundle arguments
 * with a shared secret, and routes each command name to a handler that answers with a string map
 * holding "result_code" and, on most failures, "error_code". createBinder decides who gets the
 * live command binder: unauthorized callers, and authorized ones arriving while the app is not
 * ready, get a bare Binder with no command handling, and an inactive app is also started on
 * activation. requestChat decrypts first and then dispatchCommand picks the handler; only
 * "revoke_selective_wipe" skips decryption. Several handlers clear the binder calling identity
 * around stored-data access and restore it right after, and fetchWorkplaceAccountData encrypts its
 * reply with the same shared secret through encryptMap.
 */
package com.zalrenex.maas360.android.securechat.aidl.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.gcm.ChatGCMNotificationsService;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.AesCipherUtils;
import unnamed.AccountDetails;
import unnamed.ActivationTask;
import unnamed.BackgroundExecutor;
import unnamed.BaseSecureChatService;
import unnamed.BroadcastSender;
import unnamed.CallerValidator;
import unnamed.ChatBrandedIcon;
import unnamed.ChatPayloadUploader;
import unnamed.ChatRemoteStub;
import unnamed.ChatRequest;
import unnamed.MaaS360Sdk;
import unnamed.MaasAuthStatus;
import unnamed.SdkNotActivatedException;
import unnamed.LockReason;
import unnamed.FileLogger;
import unnamed.ProfileKeyStore;
import unnamed.SdkActivationListener;
import unnamed.SharedSecretStore;
import unnamed.StackTraceWriter;

/**
 * Remote service that handles commands sent by the MaaS360 app.
 */
public class ChatRemoteServiceImpl extends BaseSecureChatService {

    /**
     * Application singleton captured when the service is built; the wipe and stack-trace handlers
     * and createBinder read its running and ready flags, package name and context through it.
     */
    MaaS360SecureChatApplication application = MaaS360SecureChatApplication.getInstance();
    /**
     * Static so the static encryptMap can log under the same tag as the instance methods.
     */
    static final String logTag = ChatRemoteServiceImpl.class.getSimpleName();

    /**
     * The one stub instance handed out by createBinder to every accepted caller, so all bound
     * clients share it.
     */
    private final ChatRemoteStub commandBinder = new ChatRemoteStub() {

        @Override
        public Map requestChat(String action, Bundle arguments) {
            FileLogger.info(logTag, "received command: " + action);
            Map result;
            // The equals check short-circuits, so a "revoke_selective_wipe" command is dispatched
            // with its arguments exactly as sent and decryptBundle never runs for it; every other
            // action must decrypt fully before it reaches a handler.
            if ("revoke_selective_wipe".equals(action) ||
                    decryptBundle(arguments)) {
                // The request carries the same bundle that decryptBundle rewrote in place, so
                // handlers read plaintext values.
                result = dispatchCommand(new ChatRequest(ChatRemoteServiceImpl.this, action, arguments));
            } else {
                FileLogger.error(logTag, "Issue during bundle decryption. Returning failure");
                // Uses "decryption_exception" so the caller can tell a decryption failure apart
                // from the "unspecified_exception" that dispatchCommand returns.
                result = new HashMap();
                result.put("result_code", "failure");
                result.put("error_code", "decryption_exception");
            }
            return result;
        }
    };

    /**
     * Looks up the shared secret stored for the management app's package and replaces each String
     * and byte[] value in the bundle with its decrypted form; values of other types are left
     * untouched. Returns true only if every such value decrypted. For example, with keys a and b
     * where b fails, b becomes "" and the loop stops, and whether a was already decrypted depends
     * on the unspecified HashSet iteration order.
     */
    protected boolean decryptBundle(Bundle arguments) {
        try {
            MaaS360Sdk chatAuthManager = MaaS360Sdk.getInstance(true);
            String keyPrefs = SharedSecretStore.getSecret(chatAuthManager.getAppContext(), chatAuthManager.findMaasPackageName());

            if (!TextUtils.isEmpty(keyPrefs)) {
                // Iterates over a snapshot of the keys, so writing values back into the bundle
                // inside the loop never acts on the set being iterated.
                Set<String> keySet = new HashSet<String>(arguments.keySet());
                Object value;

                for (String key : keySet) {
                    value = arguments.get(key);
                    try {
                        if (value instanceof String) {
                            arguments.putString(key, AesCipherUtils.decryptWithKey((String) value, keyPrefs));
                        } else if (value instanceof byte[]) {
                            arguments.putByteArray(key, AesCipherUtils.decryptBytes((byte[]) value, keyPrefs));
                        }
                    } catch (Exception ex) {
                        // The failing key is overwritten with "" so its undecrypted value doesn't
                        // remain; returning at the first failure leaves any keys not yet visited
                        // as received.
                        arguments.putString(key, "");
                        FileLogger.error(logTag, "Decryption failed", ex);
                        return false;
                    }
                }
                return true;
            } else {
                // With no secret nothing is decrypted and the bundle stays as received;
                // requestChat then answers with "decryption_exception".
                FileLogger.error(logTag, "Shared secret is empty. This is probably because of a selective wipe. Cannot proceed. Data will be wiped");
                return false;
            }
        } catch (SdkNotActivatedException ex) {
            FileLogger.error(logTag, "Decryption failed", ex);
            return false;
        }
    }

    /**
     * Counterpart of decryptBundle for outgoing string maps: every non-null String value is
     * replaced in place with ciphertext under the same shared secret, and null values stay null.
     * On the first failure that key becomes "" and false is returned; an empty secret or an
     * inactive SDK returns false with the map unchanged.
     */
    public static final boolean encryptMap(Map<String, String> arguments)  {

        try {
            MaaS360Sdk chatAuthManager = MaaS360Sdk.getInstance(true);
            String keyPrefs = SharedSecretStore.getSecret(chatAuthManager.getAppContext(), chatAuthManager.findMaasPackageName());

            if (!TextUtils.isEmpty(keyPrefs)) {
                Set<String> keySet = new HashSet<String>(arguments.keySet());
                Object value;

                for (String key : keySet) {
                    value = arguments.get(key);
                    try {
                        if (value instanceof String) {
                            arguments.put(key, AesCipherUtils.encryptWithKey((String) value, keyPrefs));
                        }
                    } catch (Exception ex) {
                        arguments.put(key, "");
                        FileLogger.error(logTag, ex, "Encryption failed");
                        return false;
                    }
                }
                return true;
            } else {
                FileLogger.error(logTag, "Shared secret is empty. This is probably because of a selective wipe. Cannot proceed");
                return false;
            }
        } catch (SdkNotActivatedException ex) {
            FileLogger.error(logTag, ex, "Decryption failed");
            return false;
        }
    }

    /**
     * Dispatches the command to its handler.
     *
     * @param request
     */
    private Map<String, String> dispatchCommand(ChatRequest request) {
        // A missing command name or a null extras bundle falls through to the generic failure,
        // even for commands like "collect_stack_traces" that never read their extras.
        if (request.getRequestKey() != null && (request.getExtras() != null)) {
            FileLogger.debug(logTag, "Received command : ", request.getRequestKey());
            if ("selective_wipe_status_change".equals(request.getRequestKey())) {
                return handleSelectiveWipe(request.getExtras());
            } else if ("collect_stack_traces".equals(request.getRequestKey())) {
                return collectStackTraces();
            } else if ("revoke_selective_wipe".equals(request.getRequestKey())) {
                return revokeSelectiveWipe();
            } else if ("fetch_workplace_account_data".equals(request.getRequestKey())) {
                return fetchWorkplaceAccountData();
            } else if ("si_changed".equals(request.getRequestKey())) {
                return handleSiChanged(request.getExtras());
            } else if ("chat_branding_data_changed".equals(request.getRequestKey())) {
                return handleBrandingDataChanged(request.getExtras());
            }
        }

        // Also reached for any command name not matched above.
        Map<String, String> result = new HashMap<String, String>();
        result.put("result_code", "failure");
        result.put("error_code", "unspecified_exception");

        return result;
    }

    /**
     * Saves the stack traces of the chat app.
     */
    private Map<String, String> collectStackTraces() {

        FileLogger.debug(logTag, " Collecting chat stack traces");
        Map<String, String> result = new HashMap<String, String>();
        // The reply mirrors the boolean from saveRunningStackTrace directly.
        if (StackTraceWriter.saveRunningStackTrace(application)) {
            result.put("result_code", "success");
        } else {
            result.put("result_code", "failure");
        }
        return result;
    }

    /**
     * Handles a change of the selective wipe status.
     */
    private Map<String, String> handleSelectiveWipe(Bundle extras) {

        FileLogger.debug(logTag, "Selective wipe command received");
        final Map<String, String> result = new HashMap<>();
        try {

            // The status is parsed from the raw byte array together with the SDK's current error
            // code; if the SDK isn't activated, getInstance(true) throws and the catch below
            // answers "failure".
            final MaaS360SelectiveWipeStatus status = new MaaS360SelectiveWipeStatus();
            byte[] selectiveWipeStatusAsByteArray = extras.getByteArray("selective_wipe_status_byte_array");
            int errorCode = MaaS360Sdk.getInstance(true).getErrorCode();
            status.readFromString(selectiveWipeStatusAsByteArray, errorCode);
            if (status.isSelectiveWipeEnforced()) {
                // The wipe work runs on a background executor, so "success" is returned as soon as
                // it is queued, and a later failure inside the Runnable never reaches the caller.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.debug(logTag, "Attempting unsubscribing for notifications on selective wipe");
                        // Unsubscribing from notifications happens before the activation state is
                        // switched to blocked.
                        ChatPayloadUploader.uploadUnsubscribeIgnoringActivation();
                        LockReason lockReason = status.getSelectiveWipeReason();
                        FileLogger.warn(logTag, "Selective wipe enforced.  Reason: " + lockReason.name());
                        SdkActivationListener.getInstance().setActivationState(MaasAuthStatus.MAAS_CONTAINER_BLOCKED);
                        // A running app is taken to mean invalidation is already under way
                        // (createBinder reads the same flag that way), so the invalidation
                        // broadcast is sent only once.
                        if (!application.isRunning()) {
                            Intent appInvalidationIntent = new Intent("SDK_INVALIDATION_ACTION");
                            appInvalidationIntent
                                    .putExtra("SHOULD_WIPE_DATA", true);
                            // The deactivation extra is added only for the DEACTIVATED_MAAS lock
                            // reason; every other reason sends just the wipe-data flag.
                            if (lockReason == LockReason.DEACTIVATED_MAAS) {
                                appInvalidationIntent
                                        .putExtra(
                                                "IS_MAAS_DEACTIVATED",
                                                true);
                            }
                            // Limiting the broadcast to this app's own package keeps it from
                            // reaching other apps' receivers.
                            appInvalidationIntent.setPackage(application.getPackageName());
                            application.sendBroadcast(appInvalidationIntent);
                            // The app is marked not ready only after the broadcast is sent.
                            application.setReady(false);
                        } else {
                            FileLogger.debug(logTag, "App Invalidation already in progress");
                        }
                    }
                });

            } else if (!application.isChatReady()) {
                // Without an enforced wipe, an app that isn't ready yet is moved to the
                // not-activated state; a ready app is left as it is.
                SdkActivationListener.getInstance().setActivationState(MaasAuthStatus.SDK_NOT_ACTIVATED);
            }

            FileLogger.debug(logTag, "Sending success for selective wipe");
            result.put("result_code", "success");
        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception clearing chat data on selective wipe");
            result.put("result_code", "failure");
        }
        return result;
    }

    /**
     * Always returns success.
     */
    private Map<String, String> revokeSelectiveWipe() {

        // Makes no state change; the reply is always "success".
        FileLogger.debug(logTag, " Revoking selective wipe in chat");
        Map<String, String> result = new HashMap<String, String>();

        result.put("result_code", "success");
        return result;
    }

    /**
     * Return WPA data to Maas 360, encrypted with the shared secret
     */
    private Map<String, String> fetchWorkplaceAccountData() {
        FileLogger.debug(logTag, " Executing WPAD collection");
        Map<String, String> result = new HashMap<String, String>();

        try {
            // Runs loadAccount under this process's own identity instead of the remote caller's,
            // then restores the caller's identity at once.
            long originalCallingIdentity = Binder.clearCallingIdentity();
            AccountDetails details = AccountDetails.loadAccount();
            Binder.restoreCallingIdentity(originalCallingIdentity);
            // Success needs an account with both a non-empty username and password; otherwise the
            // reply is a generic failure.
            if (details != null && !TextUtils.isEmpty(details.getUsername()) && !TextUtils.isEmpty(details.getPassword())) {
                result.put("WPAN", details.getUsername());
                result.put("WPAP", details.getPassword());
                result.put("result_code", "success");
            } else {
                result.put("result_code", "failure");
                result.put("error_code", "unspecified_exception");
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e, "exception while executing WPAD collection");
            result.put("result_code", "failure");
            result.put("error_code", "unspecified_exception");
        }

        // Every value, result_code included, is encrypted, so the caller must decrypt the reply;
        // if encryption fails, a fresh unencrypted failure map replaces it, so only failure
        // replies can arrive in plaintext.
        if (!encryptMap(result)) {
            result = new HashMap<>();
            result.put("result_code", "failure");
            result.put("error_code", "unspecified_exception");
        }
        return result;
    }


    /**
     * Stores the new GCM sender id and refreshes the registration token.
     */
    private Map<String, String> handleSiChanged(Bundle extras) {

        // The reply is "success" even when "SI" is missing or empty; only a non-empty value is
        // stored and triggers a token refresh.
        FileLogger.debug(logTag, "SI changed command");
        Map<String, String> result = new HashMap<String, String>();
        String si = extras.getString("SI");

        if (!TextUtils.isEmpty(si)) {
            long originalCallingIdentity = Binder.clearCallingIdentity();
            // The value is stored under the key "gcmSenderId" with the caller's identity cleared,
            // and the identity is restored before the service is started.
            ProfileKeyStore.put("gcmSenderId", si);
            Binder.restoreCallingIdentity(originalCallingIdentity);

            Bundle bundle = new Bundle();
            // Asks the token service to upload settings once the refreshed registration token
            // arrives.
            bundle.putBoolean("UPLOAD_SETTINGS_AFTER_REGISTRATION_TOKEN_REFRESH", true);

            BroadcastSender.startService("ACTION_FETCH_GCM_REGISTRATION_TOKEN", bundle, ChatGCMNotificationsService.class);
        }

        result.put("result_code", "success");
        return result;
    }

    /**
     * Updates the branded app name and icon.
     */
    private Map<String, String> handleBrandingDataChanged(Bundle extras) {
        FileLogger.debug(logTag, "Branding data changed command");
        Map<String, String> result = new HashMap<String, String>();

        try {
            String brandedAppName = extras.getString("chat_branded_app_name");
            long originalCallingIdentity = Binder.clearCallingIdentity();
            // A missing or empty name removes the stored branded name instead of saving an empty
            // one.
            if (!TextUtils.isEmpty(brandedAppName)) {
                ProfileKeyStore.put("brandedAppName", brandedAppName);
            } else {
                ProfileKeyStore.remove("brandedAppName");
            }
            Binder.restoreCallingIdentity(originalCallingIdentity);

            // A missing flag reads as false, so the icon is refreshed, and the change time stored,
            // only when the caller sets it explicitly.
            if (extras.getBoolean("chat_branded_app_icon_changed")) {
                ChatBrandedIcon.refreshFromApp();
                originalCallingIdentity = Binder.clearCallingIdentity();
                ProfileKeyStore.putLong("brandedIconChangedTimestamp", System.currentTimeMillis());
                Binder.restoreCallingIdentity(originalCallingIdentity);
            }
            result.put("result_code", "success");
        } catch (Exception ex) {
            FileLogger.error(logTag, "Exception updating Branded icon for chat", ex);
            result.put("result_code", "failure");
        }
        return result;
    }

    /**
     * Sessions carry no state in this service, so there is nothing to start.
     */
    @Override
    public void startSession() {
        //do nothing
    }

    /**
     * Callers failing CallerValidator get a bare Binder with no command handling. For authorized
     * callers, requires_activation of 1 gets the live binder whatever the app state; otherwise the
     * checks run in order: ready gets the live binder, activation in progress or invalidation in
     * progress gets a bare Binder, and anything else starts an ActivationTask and also gets a bare
     * Binder, so the caller must bind again after activation.
     */
    @Override
    public IBinder createBinder(Intent intent) {
        IBinder iBinder;
        if (!CallerValidator.isCallerAuthorized(getApplicationContext())) {
            String callerPackage = MaaS360AppUtils.getCallingPackageName(application);
            FileLogger.warn(logTag, "Caller, " + callerPackage + ", is not valid, but onBind is requested, will return a dummy binder which is not alive");
            iBinder = new Binder();
        } else {
            // getInt returns 0 for an absent key, so a bundle without "requires_activation" takes
            // the normal readiness checks.
            int activationRequestType = intent.getBundleExtra("chat_command_bundle").getInt("requires_activation");
            if (activationRequestType == 1) {
                //bind call for activation
                iBinder = commandBinder;
            } else {
                MaaS360SecureChatApplication chatApplicationContext = MaaS360SecureChatApplication.getInstance();
                if (chatApplicationContext.isChatReady()) {
                    FileLogger.debug(logTag, "App activated. Binding to Maas app");
                    iBinder = commandBinder;
                } else if (MaaS360SecureChatApplication.isChatActive()) {
                    FileLogger.debug(logTag, "Activation in progress. Returning empty Binder");
                    iBinder = new Binder();
                } else if (chatApplicationContext.isRunning()) {
                    FileLogger.debug(logTag, "Invalidation in progress. Returning empty Binder");
                    iBinder = new Binder();
                } else {
                    FileLogger.debug(logTag, "App not active. Activating.");
                    new ActivationTask().execute();
                    iBinder = new Binder();
                }
            }
        }
        return iBinder;
    }

    /**
     * Nothing is held per session, so there is nothing to release.
     */
    @Override
    public void endSession() {
        //do nothing
    }

    /**
     * Start commands are ignored; the intent isn't read and 0 is returned for every call.
     */
    @Override
    public int handleStartCommand(Intent intent, int flags, int startId) {
        //do nothing
        return 0;
    }
}
