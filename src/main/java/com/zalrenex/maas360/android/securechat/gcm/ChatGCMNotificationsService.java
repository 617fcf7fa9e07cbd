/*
 * Runs push-token and notification-settings work on the IntentService worker thread, choosing the
 * work by the intent action. It does nothing when the intent is null or when the Play Services
 * check returns anything but 0. Tokens are fetched or deleted through GcmTokenClient, using the
 * sender ID in ProfileKeyStore, and the current token is kept there under gcmRegistrationToken.
 * Settings and unsubscribe uploads go to ChatPayloadUploader, with an override flag read from
 * BUNDLE_DATA.
 */
package com.zalrenex.maas360.android.securechat.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import unnamed.ProfileKeyStore;
import unnamed.ChatPayloadUploader;
import unnamed.FileLogger;
import unnamed.PlayServicesUtil;
import unnamed.GcmTokenClient;

public class ChatGCMNotificationsService extends IntentService {

    private static final String TAG = ChatGCMNotificationsService.class.getSimpleName();

    public ChatGCMNotificationsService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (PlayServicesUtil.checkAvailability(getApplicationContext()) != 0) {
            FileLogger.debug(TAG, "Google play services not found on device, not proceeding with GCM related calls");
            return;
        }

        String action = intent.getAction();
        if("ACTION_FETCH_GCM_REGISTRATION_TOKEN".equals(action)) {
            // Deleting first makes the fetch obtain a new token rather than the cached one. The
            // fetch's boolean result is not checked, so the optional upload below runs whether or
            // not a token was stored.
            deleteGcmRegistrationToken();
            fetchGcmRegistrationToken();
            Bundle bundle = intent.getBundleExtra("BUNDLE_DATA");
            if (bundle != null) {
                // Only a refresh request that sets this flag, as ChatInstanceIDListenerService
                // does, re-uploads settings, and that upload always overrides its checks.
                if (bundle.getBoolean("UPLOAD_SETTINGS_AFTER_REGISTRATION_TOKEN_REFRESH", false)) {
                    ChatPayloadUploader.uploadNotificationSettings(true);
                }
            }
        } else if ("ACTION_CHECK_AND_FETCH_GCM_REGISTRATION_TOKEN".equals(action)) {
            String gcmRegistrationToken = ProfileKeyStore.findValue("gcmRegistrationToken");
            // A token already stored means no network call; only an empty or missing value
            // triggers a fetch.
            if (TextUtils.isEmpty(gcmRegistrationToken)) {
                FileLogger.debug(TAG, "Fetching GCMRT");
                fetchGcmRegistrationToken();
            } else {
                FileLogger.debug(TAG, " Already fetched GCMRT once, not fetching again");
            }
        } else if ("ACTION_UNSUBSCRIBE_FOR_NOTIFICATIONS".equals(action)) {
            Bundle bundle = intent.getBundleExtra("BUNDLE_DATA");
            // The override stays false when BUNDLE_DATA is absent or lacks the key, so uploads run
            // with their normal checks unless the flag is set explicitly.
            boolean overrideChecks = false;
            if (bundle != null) {
                overrideChecks = bundle.getBoolean("OVERRIDE_CHECKS_FOR_PAYLOAD_UPLOAD", false);
            }
            ChatPayloadUploader.uploadUnsubscribeSettings(overrideChecks);
        } else if("ACTION_UPLOAD_NOTIFICATION_SETTINGS_PAYLOAD".equals(action)) {
            Bundle bundle = intent.getBundleExtra("BUNDLE_DATA");
            boolean overrideChecks = false;
            if (bundle != null) {
                overrideChecks = bundle.getBoolean("OVERRIDE_CHECKS_FOR_PAYLOAD_UPLOAD", false);
            }
            ChatPayloadUploader.uploadNotificationSettings(overrideChecks);
        }
    }

    /**
     * Returns true only when a token was obtained and stored. An empty sender ID returns false
     * before any request, and any exception is logged and also returns false.
     */
    private boolean fetchGcmRegistrationToken() {
        try {
            GcmTokenClient gcmTokenClient = GcmTokenClient.getInstance(this);
            String senderId = ProfileKeyStore.findValue("gcmSenderId");
            if(TextUtils.isEmpty(senderId)) {
                FileLogger.warn(TAG, "Sender Id empty not fetching GCMRT");
                return false;
            }
            FileLogger.debug(TAG, "Fetching GCMRT");
            String token = gcmTokenClient.getToken(senderId, "GCM", null);
            ProfileKeyStore.put("gcmRegistrationToken", token);
            FileLogger.debug(TAG, "GCMRT received");
            return true;
        } catch (Exception ex) {
            FileLogger.error(TAG, ex, "Exception while fetching GCMRT");
        }

        return false;
    }

    /**
     * The sender ID is not checked here. If deleteToken throws, the stored token is left in place
     * because remove is skipped.
     */
    private void deleteGcmRegistrationToken() {
        try {
            FileLogger.debug(TAG, "Deleting GCMRT");
            GcmTokenClient gcmTokenClient = GcmTokenClient.getInstance(this);
            String senderId = ProfileKeyStore.findValue("gcmSenderId");
            gcmTokenClient.deleteToken(senderId, "GCM");
            ProfileKeyStore.remove("gcmRegistrationToken");
        } catch (Exception ex) {
            FileLogger.error(TAG, ex, "Exception while deleting GCMRT");
        }
    }
}
