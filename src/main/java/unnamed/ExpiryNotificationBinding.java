/*
 * Once ServiceBinding authentication succeeds, asks the remote service to show the PIN expiry
 * notification.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;

public class ExpiryNotificationBinding extends ServiceBinding {

    @Override
    protected void onAuthenticated(MaaS360Sdk session, String sharedSecret, RemoteServiceInterface remoteService) throws RemoteException {
        SdkEventHandler.showPinExpiryNotification(remoteService, sharedSecret);
    }

    /**
     * With this event, the binding still reaches onAuthenticated when the service reports it is
     * not operational.
     */
    @Override
    protected Event getEvent() {
        return Event.SHOW_PIN_EXPIRY_NOTIFICATION;
    }
}
