/*
 * Gathers persisted analytics from the SDK's query cursors into one MaaS360AnalyticsData and logs
 * single events through the SDK. collectData turns three cursors into settings, sessions and
 * events via the read helpers, then appends an app category setting and an SDK version setting.
 * Each read helper closes its cursor and returns null for a null or empty cursor or a missing
 * column. A static switch set by setEnabled gates logEvent together with the policy and the SDK's
 * analytics initialization.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsEvent;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsSession;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible for collecting persisted analytics data
 * from the database.
 */
public class AnalyticsCollector {

	private static final String TAG = AnalyticsCollector.class.getSimpleName();
	/**
	 * Defaults to true; only logEvent reads it, so collectData still collects when it is false.
	 */
	private static boolean analyticsEnabled = true;

	/**
	 * Collects all the persisted analytics data from db.
	 * 
	 * @return collected analytics data, or null if analytics is not
	 *         initialized or collecting failed.
	 */
	public static MaaS360AnalyticsData collectData()
			throws SdkNotActivatedException {

		// Stays null when analytics is not initialized or an IllegalAccessException is raised,
		// which the caller sees as nothing collected.
		MaaS360AnalyticsData analyticsData = null;
		MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
		List<MaaS360AnalyticsSetting> settings;
		List<MaaS360AnalyticsSession> sessions;
		List<MaaS360AnalyticsEvent> events;
		try {
			if (maaS360Sdk.isAnalyticsInitialized()) {
				settings = readSettings(maaS360Sdk.queryAnalyticsSessions());
				// A null settings list is replaced so the two computed settings are still added;
				// for example an empty cursor yields exactly App Category and SDK Version.
				if (null == settings) {
					settings = new ArrayList<MaaS360AnalyticsSetting>();
				}
				settings.add(buildAppCategory(maaS360Sdk.getAppContext()));

				settings.add(buildSdkVersionSetting());
				// Unlike settings, sessions and events are passed on as null when their cursors
				// give nothing.
				sessions = readSessions(maaS360Sdk.queryAnalyticsLogs());
				events = readEvents(maaS360Sdk.queryAnalyticsCrashes());
				analyticsData = new MaaS360AnalyticsData(settings, sessions,
						events);
			} else {
				FileLogger.debug(TAG,
						"Analytics is not initialized, so skip collecting analytics data");
			}
		} catch (IllegalAccessException iae) {
			FileLogger.error(TAG, iae, "Exception while collecting SDK data");
		}

		return analyticsData;
	}

	private static List<MaaS360AnalyticsSetting> readSettings(Cursor pSettings) {
		List<MaaS360AnalyticsSetting> settings = null;

		try {
			// Null or zero-row cursors skip reading and return null rather than an empty list.
			if (pSettings != null && pSettings.getCount() != 0) {
				int nameIndex = pSettings.getColumnIndex("settings_name");
				int valueIndex = pSettings.getColumnIndex("settings_value");
				// getColumnIndex gives -1 for an absent column, so a changed schema returns null
				// instead of reading wrong columns.
				if ((nameIndex == -1) || (valueIndex == -1)) {
					FileLogger.debug(TAG,
							"Change in the settings database, agent can't read settings db");
					pSettings.close();
					return settings;
				}

				settings = new ArrayList<MaaS360AnalyticsSetting>();
				while (pSettings.moveToNext()) {

					String settingsName = pSettings.getString(nameIndex);
					String settingsValue = pSettings.getString(valueIndex);

					MaaS360AnalyticsSetting setting = new MaaS360AnalyticsSetting(
							settingsName, settingsValue);
					settings.add(setting);
				}
			}
		} finally {
			// The finally block closes the cursor on every path, including after an exception
			// while reading rows.
			if (pSettings != null) {
				pSettings.close();
			}
		}
		return settings;

	}

	private static List<MaaS360AnalyticsSession> readSessions(Cursor pSessions) {

		List<MaaS360AnalyticsSession> sessions = null;

		try {
			if (pSessions != null && pSessions.getCount() != 0) {
				int sessionDateIndex = pSessions
						.getColumnIndex("session_date");
				int sessionNameIndex = pSessions
						.getColumnIndex("session_name");
				int sessionCountIndex = pSessions
						.getColumnIndex("session_count");
				int sessionDurationIndex = pSessions
						.getColumnIndex("session_duration");

				if ((sessionDateIndex == -1) || (sessionNameIndex == -1)
						|| (sessionCountIndex == -1)
						|| (sessionDurationIndex == -1)) {
					FileLogger.debug(TAG,
							"Change in the Sessions database, agent can't read Sessions db");
					pSessions.close();
					return sessions;
				}

				sessions = new ArrayList<MaaS360AnalyticsSession>();

				while (pSessions.moveToNext()) {

					String sessionDate = pSessions
							.getString(sessionDateIndex);
					String sessionName = pSessions
							.getString(sessionNameIndex);
					// Count is read as an int and duration as a long, date and name as strings,
					// giving one session per row.
					int sessionCount = pSessions.getInt(sessionCountIndex);
					long sessionDuration = pSessions.getLong(sessionDurationIndex);
					MaaS360AnalyticsSession session = new MaaS360AnalyticsSession(
							sessionDate, sessionName, sessionCount,
							sessionDuration);
					sessions.add(session);
				}
			}
		} finally {
			if (pSessions != null) {
				pSessions.close();
			}
		}
		return sessions;

	}

	private static List<MaaS360AnalyticsEvent> readEvents(Cursor pEvents) {

		List<MaaS360AnalyticsEvent> events = null;
		try {
			if ((pEvents != null) && (pEvents.getCount() != 0)) {

				int eventDateIndex = pEvents.getColumnIndex("event_date");
				int eventNameIndex = pEvents.getColumnIndex("event_name");
				int eventCountIndex = pEvents.getColumnIndex("event_count");
				// All three event columns are required; any one missing returns null.
				if ((eventDateIndex == -1) || (eventNameIndex == -1)
						|| (eventCountIndex == -1)) {
					FileLogger.debug(TAG,
							"Change in the Sessions database, agent can't read Sessions db");
					pEvents.close();
					return events;
				}

				events = new ArrayList<MaaS360AnalyticsEvent>();

				while (pEvents.moveToNext()) {

					String eventDate = pEvents.getString(eventDateIndex);
					String eventName = pEvents.getString(eventNameIndex);
					int eventCount = pEvents.getInt(eventCountIndex);
					MaaS360AnalyticsEvent event = new MaaS360AnalyticsEvent(
							eventDate, eventName, eventCount);
					events.add(event);

				}
			}
		} finally {
			if (pEvents != null) {
				pEvents.close();
			}
		}
		return events;

	}

	/**
	 * Flushes the analytics data held by the SDK.
	 */
	public static void flushSession() throws IllegalAccessException,
			SdkNotActivatedException {
		MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
		// Delegates to the SDK; exceptions from getInstance or flushAnalytics propagate to the
		// caller.
		maaS360Sdk.flushAnalytics();
	}

	/**
	 * Logs an app event if analytics is enabled and initialized.
	 * 
	 * @param eventName
	 *            name of the event
	 */
	public static void logEvent(String eventName) {
		try {
			MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
			// An event is logged only when the local switch, the policy's app analytics flag and
			// SDK analytics initialization all hold; each failure type is logged as a warning with
			// the event name.
			if (analyticsEnabled && maaS360Sdk.getPolicy().isAppAnalyticsEnabled() 
					&& maaS360Sdk.isAnalyticsInitialized()) {
				maaS360Sdk.logAnalyticsEvent(eventName);
			}
		} catch (SdkNotActivatedException e) {
			FileLogger.warn(TAG, "SDK not activated for event: " + eventName,
					e.getMessage());
		} catch (IllegalAccessException e) {
			FileLogger.warn(TAG,
					"Trying to log event without initializing sdk for event: "
							+ eventName, e.getMessage());
		}
	}

	private static MaaS360AnalyticsSetting buildAppCategory(Context context) {
		String appCategory;
		// Detect wrapped cases first, then WorklightApp
		WrappedAppDetector wrapperDetector = WrappedAppDetector.getInstance();
		// Wrapping takes precedence: a wrapped app with the Worklight asset is
		// WrappedWorklightApp, a wrapped app without it is WrappedApp, and only unwrapped apps are
		// checked for WorklightApp before falling back to NormalSDKApp.
		if ((wrapperDetector != null) && wrapperDetector.isWrapped()
				&& hasWorklightAssets(context)) {
			appCategory = "WrappedWorklightApp";
		} else if ((wrapperDetector != null) && wrapperDetector.isWrapped()) {
			appCategory = "WrappedApp";
		} else if (hasWorklightAssets(context.getApplicationContext())) {
			// unwrapped worklight case
			appCategory = "WorklightApp";
		} else {
			// unwrapped normal SDK app case
			appCategory = "NormalSDKApp";
		}
		MaaS360AnalyticsSetting setting = new MaaS360AnalyticsSetting(
				"App Category", appCategory);
		return setting;
	}

	/*
	 * Tries to find "wlclient.properties" file in "assets" directory
	 */
	private static boolean hasWorklightAssets(Context context) {
		boolean hasFile = false;
		try {
			// Lists the root of the assets directory and checks for the exact file name; an
			// IOException leaves the result false.
			hasFile = Arrays.asList(context.getAssets().list(""))
					.contains("wlclient.properties");
		} catch (IOException ex) {
			// do nothing
		}
		return hasFile;
	}

	/**
	 * Enables or disables logging of analytics events.
	 * 
	 * @param analyticsEnabled
	 *            whether events are logged
	 */
	public static void setEnabled(boolean analyticsEnabled) {
		AnalyticsCollector.analyticsEnabled = analyticsEnabled;
	}

	/**
	 * Builds {@link MaaS360AnalyticsSetting} object with "SDK Version" as name
	 * and the SDK version as value
	 * 
	 * @return MaaS360AnalyticsSetting object
	 */
	private static MaaS360AnalyticsSetting buildSdkVersionSetting() {
		// String.valueOf turns whatever getSdkVersion returns into its text form for the setting
		// value.
		return new MaaS360AnalyticsSetting("SDK Version", String.valueOf(SdkApi.getSdkVersion()));
	}

}
