/*
 * Re-runs chat and invite notifications when the container lock status changes, so content hidden
 * or shown under the lock policy is refreshed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenLockReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {



        // Ignores null intents and any other action.
        if(intent == null || !"com.zalrenex.maas360.android.securechat.CONTAINER_LOCK_STATUS_CHANGED".equals(intent.getAction())){
            return;
        }

        // Before the controller exists there are no observers to run.
        if(NotificationController.instance == null){
            return;
        }
        // Only observers that are currently registered run; false leaves ringtone and vibration
        // settings unapplied.
        if (NotificationController.instance.chatObserver != null) {
            ((ChatObserver) NotificationController.instance.chatObserver).notifyChatMessages(false);
        }

        if (NotificationController.instance.inviteObserver != null) {
            ((InviteObserver) NotificationController.instance.inviteObserver).notifyInvites(false);
        }


    }


}
