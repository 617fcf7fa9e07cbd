/*
 * Abstract Android service whose subclass work runs only while the chat application reports it is
 * ready. onCreate registers an SdkStateReceiver for activation and invalidation broadcasts, then
 * either marks the instance active and calls startSession, or requests SDK activation and stops
 * itself. onBind and onStartCommand recheck readiness on every call and delegate to createBinder
 * and handleStartCommand only when it holds. onDestroy unregisters the receiver and calls
 * endSession only when onCreate had marked the service active, so endSession never runs without a
 * preceding startSession.
 */
package unnamed;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

/**
 * Base service that only runs while the app is ready to use, and stops on
 * SDK invalidation
 */

public abstract class BaseSecureChatService extends Service {

	final static String TAG = BaseSecureChatService.class.getSimpleName();
	/**
	 * Written only in onCreate and read by onStartCommand and onDestroy; true means startSession
	 * has been called on this instance.
	 */
	private volatile boolean serviceActive;
	private MaaS360SecureChatApplication application;
	private BroadcastReceiver sdkReceiver;

	@Override
	public final IBinder onBind(Intent intent) {
		application = MaaS360SecureChatApplication.getInstance();
		if (application.isChatReady()) {
			return createBinder(intent);
		} else {
			SdkActivationManager.ensureSdkActivated(false);
			FileLogger
					.debug(TAG,
							"App not ready to use, while service requested, trying SDK activation");
			// A plain Binder with no subclass behaviour is returned instead of null while the app
			// is not ready.
			return new Binder();
		}

	}

	@Override
	public final void onCreate() {
		super.onCreate();
		FileLogger.debug(TAG, "Attempt to start a service");
		application = MaaS360SecureChatApplication.getInstance();
		sdkReceiver = new SdkStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("SDK_ACTIVATION_ACTION");
		filter.addAction("SDK_INVALIDATION_ACTION");
		// Registered before the readiness check, so it exists on both paths; onDestroy unregisters
		// it whenever it was created.
		registerReceiver(sdkReceiver, filter);
		if (application.isChatReady()) {
			FileLogger.debug(ObjectInfo.describeObject(this), "service created");
			serviceActive = true;
			startSession();
		} else {
			SdkActivationManager.ensureSdkActivated(false);
			serviceActive = false;
			stopSelf();
			FileLogger
					.debug(TAG,
							"App not ready to use, while service requested, trying SDK activation");
		}

	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		int returnVal;
		application = MaaS360SecureChatApplication.getInstance();
		// Readiness alone is not enough: the app may be ready now while this instance stopped
		// itself in onCreate, leaving serviceActive false.
		if (application.isChatReady() && serviceActive) {
			returnVal = handleStartCommand(intent, flags, startId);
		} else {
			SdkActivationManager.ensureSdkActivated(false);
			FileLogger
					.debug(TAG,
							"App not ready to use, while service requested, trying SDK activation");
			// stopSelf(startId) stops only if this is the latest start request, and
			// START_NOT_STICKY keeps the system from recreating the service after it is killed.
			stopSelf(startId);
			returnVal = START_NOT_STICKY;
		}
		return returnVal;
	}

	@Override
	public final void onDestroy() {
		FileLogger.debug(ObjectInfo.describeObject(this), "service destroyed");
		if (null != sdkReceiver) {
			unregisterReceiver(sdkReceiver);
		}
		if (serviceActive) {
			FileLogger.debug(ObjectInfo.describeObject(this),
					"Service is active call doOnDestroy");
			endSession();
		} else {
			FileLogger.debug(ObjectInfo.describeObject(this),
					"Service is not active call onDestroy");
		}
		super.onDestroy();
	}

	/**
	 * Called only while ready and active; its return value goes straight back to the system as the
	 * restart mode.
	 */
	public abstract int handleStartCommand(Intent intent, int flags, int startId);

	public abstract IBinder createBinder(Intent intent);

	public abstract void startSession();

	public abstract void endSession();
}
