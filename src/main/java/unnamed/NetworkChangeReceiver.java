/*
 * Turns network broadcasts into a presence update and a local DEVICE_WENT_OFFLINE or
 * DEVICE_CAME_ONLINE broadcast, raised five seconds later on the application's main handler. The
 * pending task is kept on the application, so each new broadcast can cancel the one still waiting.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

/**
 * BroadCast Receiver for Transport network change event.
 *
 */

public class NetworkChangeReceiver extends BroadcastReceiver {

	final MaaS360SecureChatApplication app;
	
	
	public NetworkChangeReceiver(MaaS360SecureChatApplication app) {
		this.app = app;
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		FileLogger.info(MaaS360SecureChatApplication.getLoggerName() , "Received broadcast message:" ,
				intent.getAction() == null ? "No Action" : intent.getAction());
		
		// Broadcasts that arrive before chat is ready are only logged.
		if(this.app.isChatReady()) {
			boolean offline = false;
			// offline is computed only for CONNECTIVITY_ACTION; any other action leaves it false
			// and is reported as DEVICE_CAME_ONLINE.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(
					intent.getAction())) {
	            ConnectivityManager connManager = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
	            // No active network, or one that is not connected, counts as offline.
	            offline = (activeNetwork == null || !activeNetwork.isConnected());
	        } 
			
			if(MaaS360SecureChatApplication.getPendingTask(this.app) != null) {
				//cancel the previous task 
				FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , " Cancelling previous network info change broadcast , as new one came");
				// Removing the waiting task means a burst of changes within five seconds raises
				// only the latest state.
				MaaS360SecureChatApplication.getMainHandler(this.app).removeCallbacks(MaaS360SecureChatApplication.getPendingTask(this.app));
			}
			
			final String state = offline ? "DEVICE_WENT_OFFLINE" : "DEVICE_CAME_ONLINE" ;
			if(!TextUtils.isEmpty(state)) {
				// The runnable picks the ChatPolicyHelper call by state, then sends the state
				// string itself as the local broadcast action.
				Runnable task = new Runnable() {
					public void run() {
						if("DEVICE_WENT_OFFLINE".equals(state)) {
						    ChatPolicyHelper.backupAndSetOffline();
						} else if("DEVICE_CAME_ONLINE".equals(state)) {
							ChatPolicyHelper.restorePresenceState();
						}
						FileLogger.debug(MaaS360SecureChatApplication.getLoggerName() , " Raising intent : ",state );
						BroadcastSender.sendLocalBroadcast(state, null);
					}
				};
				//Raise the state change after 5 seconds
				MaaS360SecureChatApplication.getMainHandler(this.app).postDelayed(MaaS360SecureChatApplication.setPendingTask(this.app, task), 5000L);
			}
		}
		
	}
	
}
