package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;

/**
 * Service binding responsible for encapsulating behavior related to prompting user to enter
 * the PIN.
 */
public class PinPromptBinding extends ServiceBinding {
    private boolean pinRequired;

    public PinPromptBinding(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    @Override
    protected void onAuthenticated(MaaS360Sdk session, String sharedSecret,
                                   RemoteServiceInterface remoteService) throws RemoteException {
        SdkEventHandler.promptPin(remoteService, sharedSecret, pinRequired);
    }

    @Override
    protected Event getEvent() {
        // PROMPT_FOR_PIN is one of the two events that still proceed when the service reports it
        // is not operational.
        return Event.PROMPT_FOR_PIN;
    }
}
