/*
 * Works out which companion app is running by matching its package name, builds the policy subtype
 * for that app, has MaaS360AppPolicyDataHelper fetch the policy files, and then lets the policy
 * read them before publishing it. All state is static and shared across the process. The matched
 * app is cached after the first success, and each initialization replaces the published object.
 * The getters return null until one initialization finishes, and the typed getters cast that same
 * object.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import android.content.Context;

import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyConstants;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyDataHelper;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.FileNotFoundException;

import unnamed.FileLogger;
import unnamed.MaaS360Sdk;
import unnamed.SdkApi;
import unnamed.SdkNotActivatedException;

public class MaaS360AppPolicy {
	private static final String TAG = MaaS360AppPolicy.class.getSimpleName();

	private static MaaS360BasePolicy sAppPolicy;
	private static MaaS360AppPolicyConstants.APP sCallingApp;
	private static boolean sInitialized = false;

	public static synchronized void initializeAppPolicy()
			throws SdkNotActivatedException {

		FileLogger.debug(TAG, "Initializing app policy");
		// The app is matched only once. If no known package matches, initialization stops here,
		// sInitialized stays false, and the getters keep returning null.
		if (sCallingApp == null) {
			setCallingApp();
			if (sCallingApp == null) {
				return;
			}
		}

		MaaS360BasePolicy tempPolicyObj = createAppPolicy();
		Context context = MaaS360Sdk.getInstance(false).getAppContext();
		// The subtype's flags tell the helper which files to parse; the base class answers false
		// to both, so a browser policy passes false, false. This fetch has to come before
		// populateAppPolicy, which reads what it produced.
		new MaaS360AppPolicyDataHelper(
				tempPolicyObj.isPersonaParsingRequired(),
				tempPolicyObj.isMDMParsingRequired()).getAppPolicyFilesFromMaaS(context);
		// A missing file is only logged, and the policy is still published below with whatever
		// values it holds.
		try {
			populateAppPolicy(context, tempPolicyObj);
		} catch (FileNotFoundException e) {
			// This is the place where apps would read entitlements and policy files.
			// Not able to find them locally...log message
			FileLogger.error(TAG, "Policy, entitlements files not present locally");
		}
		FileLogger.debug(TAG, "Initialized app policy");
		sAppPolicy = tempPolicyObj;
		// Reaching this point marks the framework initialized, even when the files were missing.
		sInitialized = true;
	}

	/**
	 * Each app-specific entry point runs the same routine. The subtype comes from the package
	 * match, not from which entry point is called.
	 */
	public static void initializeDocsPolicy() throws SdkNotActivatedException {
		initializeAppPolicy();
	}

	public static void initializePIMPolicy() throws SdkNotActivatedException {
		initializeAppPolicy();
	}

	public static void initializeChatPolicy() throws SdkNotActivatedException {
		initializeAppPolicy();
	}

	public static void initializeKioskPolicy() throws SdkNotActivatedException {
		initializeAppPolicy();
	}

	/**
	 * Returns null, and logs an error, until initializeAppPolicy has completed once with a matched
	 * app.
	 */
	public static MaaS360BasePolicy getAppPolicy() {
		if (sInitialized) {
			return sAppPolicy;
		} else {
			FileLogger.error(TAG, "Get App Policy call before policy framework is initialized");
		}
		return null;
	}

	public static MaaS360DocsPolicy getDocsPolicy() {
		// The cast holds only when the running app resolved to DOCS, because getAppPolicy returns
		// the object built for the matched app.
		return (MaaS360DocsPolicy) getAppPolicy();
	}

	public static MaaS360PIMPolicy getPIMPolicy() {
		return (MaaS360PIMPolicy) getAppPolicy();
	}

	public static Maas360KioskPolicy getKioskPolicy() {
		return (Maas360KioskPolicy) getAppPolicy();
	}

	public static MaaS360ChatPolicy getChatPolicy() {
		return (MaaS360ChatPolicy) getAppPolicy();
	}

	private static MaaS360BasePolicy createAppPolicy()
			throws SdkNotActivatedException {
		MaaS360BasePolicy tempAppPolicy = null;

		switch (sCallingApp) {
			case BROWSER:
				tempAppPolicy = new MaaS360BrowserPolicy();
				break;
			case DOCS:
				tempAppPolicy = new MaaS360DocsPolicy();
				break;
			case PIM:
				tempAppPolicy = new MaaS360PIMPolicy();
				break;
			case CHAT:
				tempAppPolicy = new MaaS360ChatPolicy();
				break;
			case KIOSK:
				tempAppPolicy = new Maas360KioskPolicy();
				break;
		}

		return tempAppPolicy;
	}

	private static void populateAppPolicy(Context context, MaaS360BasePolicy policyObj)
			throws FileNotFoundException, SdkNotActivatedException {
		if (policyObj != null) {
			policyObj.populatePolicy(context);
		}
	}

	/**
	 * Packages are checked in the order browser, docs, PIM, chat, kiosk, and the first equal one
	 * wins. The first four names are derived from the MaaS360 package name; the launcher name is
	 * not. With no match, sCallingApp stays null.
	 */
	private static void setCallingApp() throws SdkNotActivatedException {
		Context context = MaaS360Sdk.getInstance(false).getAppContext();
		String packageName = context.getPackageName();
		String maaS360PackageName = SdkApi.getContext().getMaaS360PackageName();
		if (MaaS360AppUtils.getSecureBrowserPackage(maaS360PackageName).equals(packageName)) {
			sCallingApp = MaaS360AppPolicyConstants.APP.BROWSER;
		} else if (MaaS360AppUtils.getDocsPackage(maaS360PackageName).equals(packageName)) {
			sCallingApp = MaaS360AppPolicyConstants.APP.DOCS;
		} else if (MaaS360AppUtils.getPimPackage(maaS360PackageName).equals(packageName)) {
			sCallingApp = MaaS360AppPolicyConstants.APP.PIM;
		} else if (MaaS360AppUtils.getSecureChatPackage(maaS360PackageName).equals(packageName)) {
			sCallingApp = MaaS360AppPolicyConstants.APP.CHAT;
		}else if (MaaS360AppUtils.getLauncherPackage().equals(packageName)) {
			sCallingApp = MaaS360AppPolicyConstants.APP.KIOSK;
		}
		FileLogger.debug(TAG, "Calling app set: ", sCallingApp != null ? sCallingApp.name() : "none");
	}
}
