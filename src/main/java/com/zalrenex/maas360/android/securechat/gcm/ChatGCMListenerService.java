/*
 * Receives push messages and either handles them now or defers them while the chat application is
 * still starting. When chat is ready, handleNotification checks the saved account and passes the
 * raw bundle to NetworkHelperService. Otherwise the bundle is wrapped in a QUEUED_INTENT broadcast
 * and queued on the application instance.
 */
package com.zalrenex.maas360.android.securechat.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;

import unnamed.AccountDetails;
import unnamed.BroadcastSender;
import unnamed.FileLogger;
import unnamed.GcmListenerBase;

public class ChatGCMListenerService extends GcmListenerBase {

    private static final String TAG = ChatGCMListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The base class handles the message first; the readiness check below decides only whether
        // it is forwarded now or queued.
        super.onMessageReceived(from, data);

        if (MaaS360SecureChatApplication.getInstance().isChatReady()) {
            handleNotification(data);
        } else {
            FileLogger.debug(TAG, " App is initializing, queueing the GCM notification to be handled once app initialization is done");
            Intent queuedIntent = new Intent();
            queuedIntent.setAction("QUEUED_INTENT");
            queuedIntent.putExtra("QUEUED_ACTION", "QUEUED_GCM_INTENT");
            // The whole bundle is carried in BUNDLE_DATA, so the queued intent holds everything
            // handleNotification needs to process it later.
            queuedIntent.putExtra("BUNDLE_DATA", data);
            MaaS360SecureChatApplication.getInstance().queueBroadcast(queuedIntent);
        }
    }

    /**
     * Static and dependent only on the bundle, so it can run without this service instance. A
     * missing account, an empty password, an empty presence or presence equal to "Offline" each
     * cause the message to be dropped.
     */
    public static void handleNotification(Bundle notificationData) {
        FileLogger.debug(TAG, "Received GCM notification, handling it");
        AccountDetails accountDetails = AccountDetails.loadAccount();
        if (accountDetails == null || TextUtils.isEmpty(accountDetails.getPassword())
                || TextUtils.isEmpty(accountDetails.getPresence())
                || "Offline".equals(accountDetails.getPresence()))
        {
            FileLogger.debug(TAG, " User is offline, ignoring GCM");
            return;
        }
        BroadcastSender.startService("EVENT_GCM_RECEIVED", notificationData, NetworkHelperService.class);
    }

}
