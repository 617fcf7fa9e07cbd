/*
 * Thin instance wrapper over the static analytics library singleton, so callers can start and end
 * foreground sessions, log events, and read sessions, events and settings as Cursors. initialize
 * guards against initializing twice. The other calls go straight to getInstance(), so they rely on
 * the library having been initialized first.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.android.app.analytics.MaaS360Analytics;

public class AnalyticsWrapper {

	public void initialize(Context ctx) {
		if(!MaaS360Analytics.isAnalyticsInitialized()) {
			MaaS360Analytics.initAnalytics(ctx);
		}
	}
	
	public boolean isInitialized() {
		return MaaS360Analytics.isAnalyticsInitialized();
	}
	
	/**
	 * Start and end are both tagged "foreground", so they pair up as one foreground session.
	 */
	public void startSession() {
		MaaS360Analytics.getInstance().logSessionStart("foreground");
	}
	
	public void endSession() {
		MaaS360Analytics.getInstance().logSessionEnd("foreground");
	}
	
	public Cursor getSessionsCursor() {
		return MaaS360Analytics.getInstance().getAnalyticsSessionsData();
	}
	
	public Cursor getEventsCursor() {
		return MaaS360Analytics.getInstance().getAnalyticsEventsData();
	}
	
	public Cursor getSettingsCursor() {
		return MaaS360Analytics.getInstance().getAnalyticsSettingsData();
	}
	
	public void uninitialize() {
		MaaS360Analytics.getInstance().unInitializeAnalytics();
	}

	public void deleteDatabase() {
		MaaS360Analytics.getInstance().deleteAnalyticsDatabase();
	}
	
	public void logEvent2(String name) {
		MaaS360Analytics.getInstance().logEvent(name);
	}
}
