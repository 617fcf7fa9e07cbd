package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.Event;

import security.KeyProvider;

import javax.crypto.BadPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class that forms the core of MaaS360 SDK workflows.
 * Provides a Service Connection that handles the service connecting and disconnecting.
 * Handles boilerplate authentication
 */
public abstract class ServiceBinding implements ServiceConnection {

    /* log identifier */
    static final String logTag = ServiceBinding.class.getSimpleName();

    // Is MaaS service connection active
    private boolean connected;

    /**
     * Runs one event end to end: authenticate unless already activated, make sure a shared secret
     * exists, run onAuthenticated, then unbind in finally. Every early return below still reaches
     * that unbind.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        FileLogger.info(logTag, "Connected to MaaS app : ", className.getPackageName());
        // Set before any remote call so the NullPointerException handler can tell a real error
        // from the service having gone away, which clears this flag.
        connected = true;
        RemoteServiceInterface remoteService = RemoteServiceStub.asInterface(service);
        // Declared outside the try so the catch and finally blocks can report through it and
        // unbind.
        MaaS360Sdk session = null;
        try {
            session = MaaS360Sdk.getInstance(true);
            // Defaults to success so an already activated SDK, which skips the auth block, goes
            // straight on to the shared secret step.
            int maasStatus = MaasAuthStatus.AUTHENTICATION_SUCCESSFUL.ordinal();
            // Skip authentication if SDK has been activated already, unless the event is auth related
            if (!MaaS360Sdk.isSdkActivated() || SecureUtils.isAuthRelatedEvent(getEvent())) {

                // Find Proxies for authentication
                byte[] key = KeyProvider.getKey();
                // App id and client secret are sent encrypted with the local key, and every
                // element of the reply is decrypted with that same key.
                String[] encryptedResult =
                        remoteService.findProxiesFor(
                                SecureUtils.encryptBytes(key, session.getAppId().getBytes()),
                                SecureUtils.encryptBytes(key, session.getClientSecret().getBytes()),
                                555);
                //Check minimum MaaS Version
                //Default version set to 510 for checking the backward compatibility of the MaaS360SDK.
                int currentMaasVersion = 510;
                String exchangeKeyResult = "";
                // A null or empty reply means the service is too old for this call. The failure is
                // reported and the binding ends here.
                if (encryptedResult == null || encryptedResult.length == 0) {
                    FileLogger.error(logTag, "MaaS360 version is less than 5.10");
                    session.onAuthenticationFailed(className.getPackageName(),
                            MaasAuthStatus.INVALID_SDK_VERSION, "INVALID_SDK_VERSION");
                    return;
                } else {
                    //Parse authentication result from MaaS.
                    //Authentication Status is version independant and is passed as the first
                    //parameter in encoded string.
                    maasStatus = Integer.valueOf(new String(SecureUtils.decryptBytes(key,
                            encryptedResult[0])));
                    // Element 0 is the status ordinal and element 1 the key exchange message. A
                    // reply of length 1 throws ArrayIndexOutOfBoundsException, which the generic
                    // catch reports as UNKNOWN_ERROR.
                    exchangeKeyResult = new String(SecureUtils.decryptBytes(key,
                            encryptedResult[1]));

                    //If result array length is 3 then MaaS version > 5.10.
                    //Else keep the default version 510
                    if (encryptedResult.length == 3) {
                        // With no third element the version stays 510. Unparsable JSON or a
                        // missing IPC_LIB_VERSION sets it to 0, which fails any positive minimum
                        // below.
                        String jsonAuthMessage = "";
                        try {
                            jsonAuthMessage = new String(SecureUtils.decryptBytes(key,
                                    encryptedResult[2]));
                            JSONObject jsonObject = new JSONObject(jsonAuthMessage);
                            currentMaasVersion = jsonObject
                                    .getInt("IPC_LIB_VERSION");
                        } catch (JSONException e) {
                            FileLogger.error(logTag, e.getMessage());
                            currentMaasVersion = 0;
                        }
                    }
                    // Stored before the minimum check, so the version is kept even when it is
                    // rejected.
                    session.setErrorCode(currentMaasVersion);
                    // A version below getInitialState overrides whatever status the service sent
                    // with INVALID_SDK_VERSION.
                    if (currentMaasVersion < session.getInitialState()) {
                        FileLogger.error(logTag, "MaaS360 version is: " + currentMaasVersion
                                + " But minimum allowed MaaS version is: "
                                + session.getInitialState());

                        maasStatus = MaasAuthStatus.INVALID_SDK_VERSION.ordinal();
                        exchangeKeyResult = MaasAuthStatus.INVALID_SDK_VERSION.name();
                    }
                }

                // Change the debug flag of MaaS360Sdk based on the auth status received.
                session.setDebugFlag(
                        maasStatus == MaasAuthStatus.MAAS_NOT_OPERATIONAL.ordinal());

                // Only the two success statuses continue unconditionally. Three status and event
                // pairs only log and fall through to the key step. MAAS_NOT_OPERATIONAL continues
                // only for the two PIN events. Every other status ends here.
                if (maasStatus != MaasAuthStatus.AUTHENTICATION_SUCCESSFUL.ordinal() &&
                        maasStatus != MaasAuthStatus
                                .AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal()) {
                    if (maasStatus == MaasAuthStatus.MAAS_CONTAINER_BLOCKED.ordinal()
                            && Event.SELECTIVE_WIPE_STATUS_CHANGE == getEvent()) {
                        // Situation where the container is locked and
                        // we got status update from selective wipe.
                        FileLogger.debug(logTag, "Container blocked. " +
                                "Selective wipe status update event.");
                    } else if (maasStatus == MaasAuthStatus.MAAS_NOT_ENROLLED.ordinal()
                            && Event.REMOVE_MDM_CONTROL == getEvent()) {
                        // Situation where MaaS is not enrolled and
                        // we got status update from removal of MDM control.
                        FileLogger.debug(logTag, "Container blocked. " +
                                "Removed MDM contol update event.");
                    } else if (maasStatus == MaasAuthStatus.SHARED_USER_NOT_SIGNED_IN.ordinal()
                            && Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE == getEvent()) {
                        FileLogger.debug(logTag, "Container blocked. " +
                                "Shared user login update event.");
                    } else if (maasStatus == MaasAuthStatus.MAAS_NOT_OPERATIONAL.ordinal()) {
                        FileLogger.warn(logTag, "Maas not operational as Database not ready.");
                        // PIN prompt and PIN expiry events continue despite the status. All other
                        // events report it and stop.
                        if (Event.PROMPT_FOR_PIN != getEvent()
                                && Event.SHOW_PIN_EXPIRY_NOTIFICATION != getEvent()) {
                            // Events other than the PIN ones are notified of the status and stop here.
                            session.onMaasNotOperational(className.getPackageName(), maasStatus);
                            return;
                        }
                    } else if (maasStatus < MaasAuthStatus.values().length &&
                            SecureUtils.isInitFailure(MaasAuthStatus.values()[maasStatus])
                            && SecureUtils.isAuthRelatedEvent(getEvent())) {
                        // Re-try auth related events after a delay
                        Handler handler = new Handler(session.getAppContext().getMainLooper());
                        // The retry is posted on the main looper after 5000 ms. RetryRunnable
                        // gives up once the event's count exceeds 5.
                        handler.postDelayed(new RetryRunnable(getEvent(), session), 5000);
                        return;
                    } else {
                        // Also reached for ordinals outside MaasAuthStatus. values()[maasStatus]
                        // then throws, and the generic catch reports UNKNOWN_ERROR.
                        FileLogger.error(logTag, session.getAppContext().getPackageName(),
                                " is not authorized");
                        session.onAuthenticationFailed(className.getPackageName(),
                                MaasAuthStatus.values()[maasStatus], exchangeKeyResult);
                        return;
                    }
                } else {
                    FileLogger.debug(logTag, "Auth success. Status : " + maasStatus);
                }


            }

            // Retrieve previously stored shared secret
            String sharedSecret = SharedSecretStore
                    .getSecret(session.getAppContext(), className.getPackageName());

            // A new secret is exchanged when none is stored or the service asks for one. Otherwise
            // the stored secret is reused.
            if (TextUtils.isEmpty(sharedSecret) || maasStatus ==
                    MaasAuthStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal()) {
                FileLogger.debug(logTag, "Exchanging key.");
                // Secrets are stored per service package name.
                sharedSecret = exchangeSharedSecret(remoteService);
                // Store key for another use
                SharedSecretStore
                        .storeSecret(session.getAppContext(), className.getPackageName(),
                                sharedSecret);
                FileLogger.info(logTag, "Saved shared secret for ", className.getPackageName());
            } else {
                FileLogger.info(logTag, "Found existing shared secret for ",
                        className.getPackageName());
            }

            // All is well, we are ready to execute the respective workflow
            onAuthenticated(session, sharedSecret, remoteService);
            // Reached only after onAuthenticated returns normally, so a failed event keeps its
            // retry count.
            RetryRunnable.clearRetries(getEvent());
        } catch (RemoteException e) {
            FileLogger.error(logTag, e);
            session.onAuthenticationFailed(className.getPackageName(),
                    MaasAuthStatus.UNABLE_TO_CONNECT_MAAS, "UNABLE_TO_CONNECT");
        } catch (SdkNotActivatedException e) {
            FileLogger.error(logTag, e);
            session.onAuthenticationFailed(className.getPackageName(),
                    MaasAuthStatus.SDK_NOT_ACTIVATED, "SDK_NOT_ACTIVATED");
        } catch (BadPaddingException e) {
            // Invalid shared secret. Purge all stored keys and re-try
            FileLogger.error(logTag, e);
            // Deletes the secrets of every package, not only this one, so the next attempt
            // exchanges a fresh secret. The finally block still unbinds this connection after the
            // new bind is requested.
            SharedSecretStore.deleteSecrets(session.getAppContext());
            FileLogger.error(logTag, "Corrupt data. Retry connection to MaaS");
            session.connectToMaas(this);
        } catch (NullPointerException e) {
            // While still connected the exception counts as a real error. After
            // onServiceDisconnected it is only logged as a warning.
            if (connected) {
                FileLogger.error(logTag, e);
                session.onAuthenticationFailed(className.getPackageName(),
                        MaasAuthStatus.UNKNOWN_ERROR, "UNKNOWN_ERROR");
            } else {
                FileLogger.warn(logTag, "MaaS may have died : ", e.getMessage());
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e);
            session.onAuthenticationFailed(className.getPackageName(),
                    MaasAuthStatus.UNKNOWN_ERROR, "UNKNOWN_ERROR");
        } finally {
            // Unbinding runs on every path. IllegalArgumentException, thrown when the connection
            // is not registered, is only logged.
            try {
                session.getAppContext().unbindService(this);
            } catch (IllegalArgumentException e) {
                FileLogger.warn(logTag, e.getMessage());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        FileLogger.debug(logTag, "Disconnected service from MaaS");
        // Cleared so a later NullPointerException in onServiceConnected is treated as the service
        // having gone away.
        connected = false;
    }

    /**
     * Exchanges a random token with the MaaS360 App to arrive at the Shared Secret.
     * @param remoteService service object to perform calls to the MaaS360 App
     * @return the shared secret
     * @throws RemoteException when not able to contact MaaS360 App
     */
    private String exchangeSharedSecret(RemoteServiceInterface remoteService) throws RemoteException {
        FileLogger
                .info(logTag, "Exchanging keys to arrive at Shared Secret");
        // The secret is built as the local key text, then the service's decoded transform of the
        // token, then the token itself. Encode and decode both use Base64.DEFAULT so their flags
        // match.
        String randomToken = SecureUtils.generateToken();
        /*
         * Split string into char bytes and perform base-64 encoding
          */
        byte[] encoded = Base64.encode(randomToken.getBytes(), Base64.DEFAULT);
        /*
        Let the MaaS360 App transform the encoded bytes
         */
        byte[] transformed = remoteService.transformPayload(encoded);
        /*
         * Create a string from the transformed byte array
         */
        String secret = new String(Base64.decode(transformed, Base64.DEFAULT));
        String key = new String(KeyProvider.getKey());
        // Append the key, the transformed value and the random token together.
        return key + secret + randomToken;
    }

    /**
     * Logic of the workflow being executed. This event is fired only when auth is successful
     * and the shared secret available.
     * @param sdk session that is responsible for managing overall data
     * @param sharedSecret shared secret arrived at with the MaaS360 App
     * @param remoteService service object to perform calls to the MaaS360 App
     * @throws RemoteException when not able to contact MaaS360 App
     * @throws IllegalAccessException when not authorized to use a function
     * @throws BadPaddingException when shared secret is corrupted
     * @throws SdkNotActivatedException if SDK has not been activated by MaaS360 yet
     */
    protected abstract void onAuthenticated(MaaS360Sdk sdk, String sharedSecret,
                                            RemoteServiceInterface remoteService) throws RemoteException,
            IllegalAccessException, BadPaddingException, SdkNotActivatedException;

    /**
     * Event being executed
     * @return the event of this binding
     */
    protected abstract Event getEvent();
}
