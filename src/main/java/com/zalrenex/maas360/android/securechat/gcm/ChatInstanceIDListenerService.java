/*
 * Reacts to push-token refresh callbacks by asking ChatGCMNotificationsService to fetch a new
 * token and then re-upload notification settings. If chat is not ready yet, it queues a
 * QUEUED_GCMRT_INTENT broadcast with no extra data on the application instance instead of acting
 * at once.
 */
package com.zalrenex.maas360.android.securechat.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import unnamed.BroadcastSender;
import unnamed.FileLogger;
import unnamed.InstanceIdListenerBase;

public class ChatInstanceIDListenerService extends InstanceIdListenerBase {

    private static final String TAG = ChatInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        FileLogger.debug(TAG, "Got a callback to refresh GCMRT");

        if (MaaS360SecureChatApplication.getInstance().isChatReady()) {
            requestTokenRefresh();
        } else {
            FileLogger.debug(TAG, " App is initializing, queueing the call to refresh GCMRT to be handled once app initialization is done");
            Intent queuedIntent = new Intent();
            queuedIntent.setAction("QUEUED_INTENT");
            queuedIntent.putExtra("QUEUED_ACTION", "QUEUED_GCMRT_INTENT");
            MaaS360SecureChatApplication.getInstance().queueBroadcast(queuedIntent);
        }
    }

    /**
     * The true flag makes ChatGCMNotificationsService delete and refetch the token, then call
     * uploadNotificationSettings(true), so the server receives the new token without waiting for
     * other upload checks.
     */
    public static void requestTokenRefresh() {
        FileLogger.debug(TAG, "Handling callback to refresh GCMRT");
        Bundle bundle = new Bundle();
        bundle.putBoolean("UPLOAD_SETTINGS_AFTER_REGISTRATION_TOKEN_REFRESH", true);
        BroadcastSender.startService("ACTION_FETCH_GCM_REGISTRATION_TOKEN", bundle, ChatGCMNotificationsService.class);
    }

}
