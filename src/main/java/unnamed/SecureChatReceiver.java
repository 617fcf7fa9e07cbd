/*
 * Handles the app's SDK lifecycle broadcasts. Activation starts app initialization. Invalidation
 * resets chat state and, when asked, wipes chat data in the background. Queued intents replay a
 * deferred push notification or a token refresh. The receiver keeps the chat application it was
 * built with and routes its work through that application's main handler and stored init task.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.gcm.ChatGCMListenerService;
import com.zalrenex.maas360.android.securechat.gcm.ChatInstanceIDListenerService;

public class SecureChatReceiver extends BroadcastReceiver {
  final MaaS360SecureChatApplication chatApplication;
  public SecureChatReceiver(final MaaS360SecureChatApplication application) {
    this.chatApplication = application;
  }

  @Override public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }
    FileLogger.debug(MaaS360SecureChatApplication.getLoggerName(), "Processing action ", intent.getAction());
    if ("SDK_ACTIVATION_ACTION".equals(intent.getAction())) {
      FileLogger.debug(MaaS360SecureChatApplication.getLoggerName(), "SDK activation successful. Initializing secure chat app");
      // Skips a new start while the application reports it is active, so repeated activation
      // broadcasts do not run two init tasks.
      if (!MaaS360SecureChatApplication.isActive(chatApplication)) {
        // The task is created and started on the main thread through the application's handler, as
        // AsyncTask execution expects. It then runs on the shared thread pool rather than the
        // default serial executor.
        MaaS360SecureChatApplication.getMainHandler(chatApplication).post(new Runnable() {
          @Override
          public void run() {
            // Stored before it runs, so the application holds the task that is executing.
            MaaS360SecureChatApplication.setChatInitTask(chatApplication, new AppInitTask(chatApplication));
            MaaS360SecureChatApplication.getChatInitTask(chatApplication).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
          }
        });
      } else {
        FileLogger.debug(MaaS360SecureChatApplication.getLoggerName(), "Initialization already in progress, not starting a new task");
      }
    } else if ("SDK_INVALIDATION_ACTION".equals(intent.getAction())) {
      FileLogger.debug(MaaS360SecureChatApplication.getLoggerName(), "Received invalidation broadcast. Wiping and Finishing");
      // The reset happens synchronously on every invalidation, whether or not data is wiped
      // afterwards.
      MaaS360SecureChatApplication.getInstance().resetChatState();

      // Both extras default to false, so an invalidation without them resets state but keeps data.
      final boolean shouldWipeData = intent.getBooleanExtra("SHOULD_WIPE_DATA", false);
      final boolean isMaasDeactivated = intent.getBooleanExtra("IS_MAAS_DEACTIVATED", false);
      if (shouldWipeData) {
        BackgroundExecutor.execute(new Runnable() {
          @Override
          public void run() {
            // Wiping runs on a background executor to keep disk work off the receiver's thread.
            SdkActivationManager.wipeChatData(isMaasDeactivated);
          }
        });
      }
    } else if ("QUEUED_INTENT".equals(intent.getAction())) {
      final String originalAction = intent.getStringExtra("QUEUED_ACTION");
      FileLogger.debug(MaaS360SecureChatApplication.getLoggerName(), "Processing queued broadcast with action ", originalAction);
      // Any other queued action is ignored. A GCM replay needs its bundle and is dropped when the
      // bundle is absent.
      if ("QUEUED_GCM_INTENT".equals(originalAction)) {
        FileLogger.debug(MaaS360SecureChatApplication.getLoggerName(), " Firing queued GCM broadcast");
        final Bundle bundle = intent.getBundleExtra("BUNDLE_DATA");
        if (null != bundle) {
          ChatGCMListenerService.handleNotification(bundle);
        } else {
          FileLogger.debug(MaaS360SecureChatApplication.getLoggerName(), " GCM bundle null, not firing queued GCM broadcast");
        }
      } else if ("QUEUED_GCMRT_INTENT".equals(originalAction)) {
        FileLogger.debug(MaaS360SecureChatApplication.getLoggerName(), " Firing queued GCMRT broadcast");
        ChatInstanceIDListenerService.requestTokenRefresh();
      }

    }
  }
}
