/*
 * Runs the chat app's startup off the main thread and handles the outcome on it. initializeApp
 * reads the startup map and, when a database key can be set from it, opens the database, runs any
 * pending migration, saves account details and checks policy changes. Its two flags travel in an
 * InitResult to onInitializationResult, which marks the app ready or not, sends a success or
 * failure local broadcast and may invalidate the app.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.Map;

public class AppInitTask extends AsyncTask<Void , Void , InitResult> {
	
	/**
	 * Application instance handed to the static active, ready, session and broadcast-queue helpers
	 * and carried into the InitResult.
	 */
	final MaaS360SecureChatApplication app;
	
	AppInitTask( MaaS360SecureChatApplication app) {
		this.app = app;
	}

	@Override
	protected InitResult doInBackground( Void... params) {
		// Runs on AsyncTask's worker thread, keeping the database and SDK setup off the main
		// thread.
		return initializeApp(params);
	}
	
	protected InitResult initializeApp( Void... params) {
		
		FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , "Initialization task for chat app in progress");
		
		// Cleared only at the end of onInitializationResult, on success and failure alike, so the
		// active flag spans both the work and the result handling.
		MaaS360SecureChatApplication.setActive(this.app , true);
		
		boolean initialized = false;
		boolean retryable = false;
		
		//load native libs
		this.app.loadNativeLibs();
		
		//read startup data for chat.
		Map<String,String> startUpMap = ChatProviderHelper.getStartUpData(MaaS360SecureChatApplication.getInstance());

    	// A null or empty map skips all setup and yields a failure with retryable false.
    	if(startUpMap != null && startUpMap.size() != 0) {

    		//1. Apply remote log level
    		this.app.applyRemoteLogLevel(startUpMap);
			
			//2. Initialize the SDK starter
			SdkStarter.initialize(MaaS360SecureChatApplication.getInstance());
			
			//3. set the db key
			boolean keySet = EncryptedChatDatabase.setDbKeyFromStartUp(startUpMap);
			FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , "Caching of Key status " + keySet);
			
			initialized = false;
			retryable = false;
			
			// Without a key the database is never opened and initialized stays false. In that case
			// retryable comes from shouldWipeData, and a true value leads to
			// SdkActivationManager.invalidateApp(true) once the result is handled.
			if(keySet) {
				//4. do app setup
				ChatDatabaseHelper databaseHelper = ChatDatabaseHelper.loadMigrationState(MaaS360SecureChatApplication.getInstance());
				databaseHelper.getWritableChatDatabase();
				
				try {
	    	    	// Not being activated is only logged; setup continues.
	    	    	MaaS360AppPolicy.initializeChatPolicy();
	    	    } catch( SdkNotActivatedException e) {
	    	    	FileLogger.error(MaaS360SecureChatApplication.getLoggerName() , " SDK not activated");
	    	    } 
				
    	    	int oldSchemaVersion = databaseHelper.getOldVersion();
	    	    
	    	    // A value above -1 means a migration is pending. For example, a stored 1 is also
	    	    // below 2, so exchange credentials are updated; the version is then set to -1 so
	    	    // later starts skip this block.
	    	    if(oldSchemaVersion > -1) {
	    	    	//Migration 
	    	    	FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , "Migration in progress");
	    	    	FileLogger.info(MaaS360SecureChatApplication.getLoggerName() , "Migration in progress"); 
	    	    	
	    	    	this.app.setSuspended(true);
	    	    	
	    	    	if(oldSchemaVersion <2) {
	    	    		FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , "Saving exchange credentials on upgrade to 5.55");
	    	    		FileLogger.info(MaaS360SecureChatApplication.getLoggerName() , "Saving exchange credentials on upgrade to 5.55"); 
	    	    		ExchangeCredentialsUpdater.updateExchangeCredentials();
	    	    	}
	    	    	
	    	    	//Mark the migration as complete
	    	    	databaseHelper.setOldVersion(-1);
	    	    	this.app.setSuspended(false);
	    	    } else {
	    	    	FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , "Old Schema Version is " + oldSchemaVersion +" . No need of migration of Data");
	    	    }
	    	    
				//do the App setup
				databaseHelper.saveAccountDetails(startUpMap);

				//5. Check the policy changes
				ChatPolicyHelper.checkPolicyChanges();
				
				//6. set the flag as initialized
				initialized = true;
				
			} else {
				retryable = EncryptedChatDatabase.shouldWipeData(startUpMap);
			}
			
			//7. register callbacks with the first party SDK
			CertPinningHelper.getInstance().addCallback(PinningCertProvider.getInstance());
			try {
				// Callbacks are registered for any non-empty startup map, even when the key was
				// not set.
				MaaS360Sdk.getInstance(false).setCallbacks(PolicyUpdateListener.getInstance());
			} catch (SdkNotActivatedException e) {
				FileLogger.error(MaaS360SecureChatApplication.getLoggerName() ,  e, "Unable to set first party SDK listener");
			}
			
			//8. Send message for reset
			if(keySet) {
				// Runs only when the key was set, the one case in which initialized can be true.
				MaaS360SecureChatApplication.resetSession(this.app);
				MaaS360SecureChatApplication.flushQueuedBroadcasts(this.app);
			}
    	} 
	    else {
			FileLogger.warn(MaaS360SecureChatApplication.getLoggerName() ,  "Startup data empty, when attempting to start chat app, marking state as failed in chat");
			initialized = false;
			retryable = false;
		}
    	
		//Completed with success/failure
    	InitResult initResult = new InitResult(this.app, initialized, retryable);
    	return initResult;
    	
	}
    
    @Override 
    protected void onPostExecute( InitResult result) {
    	// AsyncTask calls this on the main thread, which the Toast below needs.
    	onInitializationResult(result);
    	
    }
    
    protected void onInitializationResult( InitResult result ) {
    	if(result.initialized) {
    		FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , "App initialization succeeded");
    		// Set before APP_INITIALIZATION_DONE is sent, so the flag is already true when the
    		// broadcast goes out.
    		MaaS360SecureChatApplication.setReady(this.app , true);
    		
    		//BroadCast the initialization done       
			BroadcastSender.sendLocalBroadcast("APP_INITIALIZATION_DONE", null);
			
			// Start background services if the app is not in the foreground
			if(!ActivityTracker.getInstance().isInForeground()) {
				// Reached only when no activity is in the foreground; a null registry skips the
				// reload.
				ChatRegistry registry = ChatUiHelperFactory.createUiHelper();
				
				if(registry != null) {
					FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , "App restarted in background , attempting a start of background services");
					registry.reload();
				}
			}
			
    	} else {
    		FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , "App initialization failed");
        	
    		if(MaaS360AppUtils.isTrackingBackground(MaaS360SecureChatApplication.getInstance())) {
    			//Toast for activation error
                Toast.makeText(MaaS360SecureChatApplication.getInstance(),
                		StringIds3.activation_failed,
                        Toast.LENGTH_SHORT).show();
    		}
    		
    		//Mark chat as inactive
    		MaaS360SecureChatApplication.updateChatActive(false);
    		// Queued broadcasts are discarded here, whereas the success path flushes them after a
    		// session reset.
    		MaaS360SecureChatApplication.setReady(this.app , false);
    		MaaS360SecureChatApplication.clearQueuedBroadcasts(this.app);
    		
    		//message for initialization failure
			BroadcastSender.sendLocalBroadcast("APP_INITIALIZATION_FAILED_ACTION", null);
			
			if(result.retryable) {
				SdkActivationManager.invalidateApp(true);
			}
    	}
    	
		//Mark app as inactive.
		MaaS360SecureChatApplication.setActive(this.app , false);
		
    }

}
