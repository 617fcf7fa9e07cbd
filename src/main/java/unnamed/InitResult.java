/*
 * Carries AppInitTask's two outcome flags to onInitializationResult: initialized selects the
 * success path, and retryable decides whether a failure invalidates the app.
 */
package unnamed;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

public class InitResult {
	
	final MaaS360SecureChatApplication app;
	
	boolean initialized;
	
	boolean retryable;
	
	public InitResult(MaaS360SecureChatApplication app, boolean success, boolean retry) {
		this.app = app;
		this.initialized = success;
		this.retryable = retry;
	}
	
	
}
