/*
 * Holds notification, Exchange, chat-domain, timeout and list settings for a BasePersona subclass,
 * each field tagged with a key in @SerializedName. The constructor calls initialize(), which runs
 * super.initialize() and then sets defaults, and afterwards builds payloadIdentifiersToParse with
 * six identifiers. Accessors read and write fields without checks. The first six fields are also
 * public, so they can be changed directly as well as through the setters.
 */
package com.zalrenex.maas360.android.apppolicy.models;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileLogger;

public class PIMPersona extends BasePersona {

	private static final String TAG = PIMPersona.class.getSimpleName();

	@SerializedName("restrictNotificationsForNewEmailsAndCalendarInvites")
	public boolean restrictNotificationsForNewEmailsAndCalendarInvites;

	@SerializedName("restrictNotificationsForEventAndTaskReminders")
	public boolean restrictNotificationsForEventAndTaskReminders;

	@SerializedName("showEmailsAsConversations")
	public boolean showEmailsAsConversations;

	// Whether Exchange Web Services is used instead of plain Exchange.
	@SerializedName("useExchangeWebServices")
	public boolean useExchangeWebServices;

	@SerializedName("useAutodiscover")
	public boolean useAutodiscover;

	/**
	 * Defaults to null, so callers of getEwsServer() must handle null until a value is set.
	 */
	@SerializedName("ewsServer")
	public String ewsServer;

	/**
	 * initialize() puts a new empty ArrayList here each time it runs; the getter returns that same
	 * list, so changes made through it alter this persona, and setAllowedDomains may store null.
	 */
	@SerializedName("SecureChatAllowedDomains")
	private List<String> allowedDomains;

	/**
	 * Uses the same key, maas360securechat, as PIMEntitlements.secureChatEnabled; the two fields
	 * are separate and nothing here copies one to the other.
	 */
	@SerializedName("maas360securechat")
	private boolean secureChatEnabled;

	/**
	 * The six timeout ints are not set in initialize(), so they start at 0, and a later
	 * initialize() call leaves whatever values they hold.
	 */
	@SerializedName("androidEasFirstConnectionTimeOut")
	private int androidEasFirstConnectionTimeOut;

	@SerializedName("androidEasInitialFolderSyncTimeOut")
	private int androidEasInitialFolderSyncTimeOut;

	@SerializedName("androidEasSendMailTimeOut")
	private int androidEasSendMailTimeOut;

	@SerializedName("androidEasDefaultMailOpsTimeOut")
	private int androidEasDefaultMailOpsTimeOut;

	@SerializedName("androidEwsFirstConnectionTimeOut")
	private int androidEwsFirstConnectionTimeOut;

	@SerializedName("androidEwsDefaultMailOpsTimeOut")
	private int androidEwsDefaultMailOpsTimeOut;
	
	/**
	 * Both list strings default to null in initialize(), unlike DocsPersona's sharing string,
	 * which defaults to the empty string; these getters can return null.
	 */
	@SerializedName("ProxyAllowedList")
	private String intranetAllowedList;
	
	@SerializedName("ProxyBlockedList")
	private String intranetBlockedList;
	
	@SerializedName("allowExternalLinksInNativeBrowser")
	private boolean allowExternalLinksInNativeBrowser;
	

	public PIMPersona() {

		FileLogger.info(TAG, "Constructor");
		// Defaults are set before the list is assigned, so the assignment replaces any list left
		// by super.initialize().
		initialize();

		// Six identifiers in this order; dataProtection, com.maas360.entitlement and exchange also
		// appear in DocsPersona's list, there in a different order.
		payloadIdentifiersToParse = new ArrayList<String>();
		payloadIdentifiersToParse.add("dataProtection");
		payloadIdentifiersToParse.add("com.maas360.entitlement");
		payloadIdentifiersToParse.add("exchange");
		payloadIdentifiersToParse.add("MaaS360SecureChatSettings");
		payloadIdentifiersToParse.add("othersecuritysettings");
		payloadIdentifiersToParse.add("MaaS360GatewaySettingsForBrowser");
	}

	@Override
	public void initialize() {
		FileLogger.info(TAG, "Initialize");
		// Base defaults come first, then these: the two notification flags,
		// showEmailsAsConversations and useAutodiscover default to true, while
		// useExchangeWebServices and secureChatEnabled default to false.
		super.initialize();
		restrictNotificationsForNewEmailsAndCalendarInvites = true;
		restrictNotificationsForEventAndTaskReminders = true;
		showEmailsAsConversations = true;
		useExchangeWebServices = false;
		useAutodiscover = true;
		ewsServer = null;
		// The list is replaced rather than cleared, so a list obtained earlier from
		// getAllowedDomains() is no longer the one this persona holds after a reset.
		allowedDomains = new ArrayList<String>();
		secureChatEnabled = false;
		intranetAllowedList = null;
		intranetBlockedList = null;
		allowExternalLinksInNativeBrowser = false;
	}

	public boolean isRestrictNotificationsForNewEmailsAndCalendarInvites() {
		return restrictNotificationsForNewEmailsAndCalendarInvites;
	}

	public void setRestrictNotificationsForNewEmailsAndCalendarInvites(
			boolean restrictNotificationsForNewEmailsAndCalendarInvites) {
		this.restrictNotificationsForNewEmailsAndCalendarInvites = restrictNotificationsForNewEmailsAndCalendarInvites;
	}

	public boolean isRestrictNotificationsForEventAndTaskReminders() {
		return restrictNotificationsForEventAndTaskReminders;
	}

	public void setRestrictNotificationsForEventAndTaskReminders(
			boolean restrictNotificationsForEventAndTaskReminders) {
		this.restrictNotificationsForEventAndTaskReminders = restrictNotificationsForEventAndTaskReminders;
	}

	public boolean isShowEmailsAsConversations() {
		return showEmailsAsConversations;
	}

	public void setShowEmailsAsConversations(boolean showEmailsAsConversations) {
		this.showEmailsAsConversations = showEmailsAsConversations;
	}

	public boolean isUseExchangeWebServices() {
		return useExchangeWebServices;
	}

	public void setUseExchangeWebServices(boolean useExchangeWebServices) {
		this.useExchangeWebServices = useExchangeWebServices;
	}

	public boolean isUseAutodiscover() {
		return useAutodiscover;
	}

	public void setUseAutodiscover(boolean useAutodiscover) {
		this.useAutodiscover = useAutodiscover;
	}

	public String getEwsServer() {
		return ewsServer;
	}

	public void setEwsServer(String ewsServer) {
		this.ewsServer = ewsServer;
	}

	public List<String> getAllowedDomains() {
		return allowedDomains;
	}

	/**
	 * Stores the caller's list reference as is; later edits to that list show through
	 * getAllowedDomains().
	 */
	public void setAllowedDomains(List<String> allowedDomains) {
		this.allowedDomains = allowedDomains;
	}

	public boolean isSecureChatEnabled() {
		return secureChatEnabled;
	}

	public void setSecureChatEnabled(boolean secureChatEnabled) {
		this.secureChatEnabled = secureChatEnabled;
	}

	public int getAndroidEasFirstConnectionTimeOut() {
		return androidEasFirstConnectionTimeOut;
	}

	public void setAndroidEasFirstConnectionTimeOut(
			int androidEasFirstConnectionTimeOut) {
		this.androidEasFirstConnectionTimeOut = androidEasFirstConnectionTimeOut;
	}

	public int getAndroidEasInitialFolderSyncTimeOut() {
		return androidEasInitialFolderSyncTimeOut;
	}

	public void setAndroidEasInitialFolderSyncTimeOut(
			int androidEasInitialFolderSyncTimeOut) {
		this.androidEasInitialFolderSyncTimeOut = androidEasInitialFolderSyncTimeOut;
	}

	public int getAndroidEasSendMailTimeOut() {
		return androidEasSendMailTimeOut;
	}

	public void setAndroidEasSendMailTimeOut(int androidEasSendMailTimeOut) {
		this.androidEasSendMailTimeOut = androidEasSendMailTimeOut;
	}

	public int getAndroidEasDefaultMailOpsTimeOut() {
		return androidEasDefaultMailOpsTimeOut;
	}

	public void setAndroidEasDefaultMailOpsTimeOut(
			int androidEasDefaultMailOpsTimeOut) {
		this.androidEasDefaultMailOpsTimeOut = androidEasDefaultMailOpsTimeOut;
	}

	public int getAndroidEwsFirstConnectionTimeOut() {
		return androidEwsFirstConnectionTimeOut;
	}

	public void setAndroidEwsFirstConnectionTimeOut(
			int androidEwsFirstConnectionTimeOut) {
		this.androidEwsFirstConnectionTimeOut = androidEwsFirstConnectionTimeOut;
	}

	public int getAndroidEwsDefaultMailOpsTimeOut() {
		return androidEwsDefaultMailOpsTimeOut;
	}

	public void setAndroidEwsDefaultMailOpsTimeOut(
			int androidEwsDefaultMailOpsTimeOut) {
		this.androidEwsDefaultMailOpsTimeOut = androidEwsDefaultMailOpsTimeOut;
	}

	public String getIntranetAllowedList() {
		return intranetAllowedList;
	}

	public void setIntranetAllowedList(String intranetAllowedList) {
		this.intranetAllowedList = intranetAllowedList;
	}

	public String getIntranetBlockedList() {
		return intranetBlockedList;
	}

	public void setIntranetBlockedList(String intranetBlockedList) {
		this.intranetBlockedList = intranetBlockedList;
	}

	/**
	 * Reads allowExternalLinksInNativeBrowser; this getter's name and the setter's isSet parameter
	 * differ from the is/set pattern the other accessors use.
	 */
	public boolean isExternalLinksInNativeBrowserAllowed() {
		return allowExternalLinksInNativeBrowser;
	}

	public void setAllowExternalLinksInNativeBrowser(boolean isSet) {
		allowExternalLinksInNativeBrowser = isSet;
	}

}
