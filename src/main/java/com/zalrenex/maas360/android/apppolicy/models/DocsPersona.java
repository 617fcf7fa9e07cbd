/*
 * Holds on/off flags, one sharing string and a notification flag for a BasePersona subclass, each
 * field tagged with a key in @SerializedName. The constructor first calls initialize(), which runs
 * super.initialize() and then sets every field here to its default. Only after that does it assign
 * a fresh payloadIdentifiersToParse list with three identifiers. The accessors are plain reads and
 * writes with no checks and no links between flags.
 */
package com.zalrenex.maas360.android.apppolicy.models;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;

import java.util.ArrayList;

import unnamed.FileLogger;

public class DocsPersona extends BasePersona {

	/**
	 * Log tag that the constructor and initialize() pass to FileLogger, equal to the simple class
	 * name "DocsPersona".
	 */
	private static final String TAG = DocsPersona.class.getSimpleName();

	@SerializedName("docs.corporate")
	private boolean corpDocsEnabled;

	@SerializedName("docs")
	private boolean docsEnabled;

	@SerializedName("docs.sharepoint")
	private boolean sharePointEnabled;

	@SerializedName("docs.sharepoint.internalSharepoint")
	private boolean sharepointGatewayEnabled;

	@SerializedName("docs.usersync")
	private boolean userSyncEnabled;

	@SerializedName("docs.public.cloud")
	private boolean publicCloudEnabled;

	@SerializedName("docs.content.ibmconn")
	private boolean ibmConnectionsEnabled;

	@SerializedName("docs.content.cmis")
	private boolean cmisEnabled;

	/**
	 * The four gateway flags are independent of the flags they sit beside; for example
	 * maaS360GatewayForCMISEnabled can be true while cmisEnabled is false, since nothing here
	 * checks one against the other.
	 */
	@SerializedName("docs.wfs.maas360entgateway")
	private boolean maaS360GatewayForWFSEnabled;

	@SerializedName("docs.sharepoint.maas360entgateway")
	private boolean maaS360GatewayForISPEnabled;

	@SerializedName("docs.content.cmis.maas360entgateway")
	private boolean maaS360GatewayForCMISEnabled;

	@SerializedName("docs.content.ibmconn.maas360entgateway")
	private boolean maaS360GatewayForIBMConnEnabled;

	/**
	 * The only String field; initialize() sets it to the empty string rather than null, but the
	 * setter stores whatever it gets, null included.
	 */
	@SerializedName("publicShareUrlSetting")
	private String docURLSharingRestriction;

	@SerializedName("allowWidgets")
	private boolean allowWidgets;

	/**
	 * Unlike every other boolean here, this one defaults to true in initialize().
	 */
	@SerializedName("restrictNotificationsForNewDocsDistributed")
	private boolean docsRestrictNotifications;

	public DocsPersona() {

		FileLogger.info(TAG, "Constructor");
		// Runs before the list is built, so the assignment below replaces any
		// payloadIdentifiersToParse value left by super.initialize().
		initialize();

		// ArrayList keeps these three identifiers in insertion order; the body of initialize()
		// here never touches the list, so a later reset leaves it as built.
		payloadIdentifiersToParse = new ArrayList<String>();
		payloadIdentifiersToParse.add("dataProtection");
		payloadIdentifiersToParse.add("exchange");
		payloadIdentifiersToParse.add("com.maas360.entitlement");
	}

	@Override
	public void initialize() {
		FileLogger.info(TAG, "Initialize");
		// Base defaults are set first so the assignments below win for fields declared here;
		// calling initialize() again later puts every field back to these values.
		super.initialize();
		corpDocsEnabled = false;
		docsEnabled = false;
		sharePointEnabled = false;
		sharepointGatewayEnabled = false;
		userSyncEnabled = false;
		publicCloudEnabled = false;
		ibmConnectionsEnabled = false;
		cmisEnabled = false;
		maaS360GatewayForWFSEnabled = false;
		maaS360GatewayForISPEnabled = false;
		maaS360GatewayForCMISEnabled = false;
		maaS360GatewayForIBMConnEnabled = false;
		docURLSharingRestriction = "";
		allowWidgets = false;
		docsRestrictNotifications = true;
	}

	public boolean isCorpDocsEnabled() {
		return corpDocsEnabled;
	}

	public boolean isSharePointEnabled() {
		return sharePointEnabled;
	}

	public void setSharePointEnabled(boolean sharePointEnabled) {
		this.sharePointEnabled = sharePointEnabled;
	}

	public boolean isUserSyncEnabled() {
		return userSyncEnabled;
	}

	public void setUserSyncEnabled(boolean userSyncEnabled) {
		this.userSyncEnabled = userSyncEnabled;
	}

	public boolean isPublicCloudEnabled() {
		return publicCloudEnabled;
	}

	public void setPublicCloudEnabled(boolean publicCloudEnabled) {
		this.publicCloudEnabled = publicCloudEnabled;
	}

	public boolean isIBMConnectionsEnabled() {
		return ibmConnectionsEnabled;
	}

	public void setIbmConnectionsEnabled(boolean ibmConnectionsEnabled) {
		this.ibmConnectionsEnabled = ibmConnectionsEnabled;
	}

	public boolean isCMISEnabled() {
		return cmisEnabled;
	}

	public void setCmisEnabled(boolean cmisEnabled) {
		this.cmisEnabled = cmisEnabled;
	}

	public boolean isMaaS360GatewayForWFSEnabled() {
		return maaS360GatewayForWFSEnabled;
	}

	public void setMaaS360GatewayForWFSEnabled(boolean maaS360GatewayForWFSEnabled) {
		this.maaS360GatewayForWFSEnabled = maaS360GatewayForWFSEnabled;
	}

	public boolean isMaaS360GatewayForISPEnabled() {
		return maaS360GatewayForISPEnabled;
	}

	public void setMaaS360GatewayForISPEnabled(boolean maaS360GatewayForISPEnabled) {
		this.maaS360GatewayForISPEnabled = maaS360GatewayForISPEnabled;
	}

	public boolean isMaaS360GatewayForCMISEnabled() {
		return maaS360GatewayForCMISEnabled;
	}

	public void setMaaS360GatewayForCMISEnabled(boolean maaS360GatewayForCMISEnabled) {
		this.maaS360GatewayForCMISEnabled = maaS360GatewayForCMISEnabled;
	}

	public boolean isMaaS360GatewayForIBMConnEnabled() {
		return maaS360GatewayForIBMConnEnabled;
	}

	public void setMaaS360GatewayForIBMConnEnabled(boolean maaS360GatewayForIBMConnEnabled) {
		this.maaS360GatewayForIBMConnEnabled = maaS360GatewayForIBMConnEnabled;
	}

	public String getDocURLSharingRestriction() {
		return docURLSharingRestriction;
	}

	public void setDocURLSharingRestriction(String docURLSharingRestriction) {
		this.docURLSharingRestriction = docURLSharingRestriction;
	}

	public boolean isAllowWidgets() {
		return allowWidgets;
	}

	public void setAllowWidgets(boolean allowWidgets) {
		this.allowWidgets = allowWidgets;
	}

	public void setCorpDocsEnabled(boolean corpDocsEnabled) {
		this.corpDocsEnabled = corpDocsEnabled;
	}

	public boolean isDocsEnabled() {
		return docsEnabled;
	}

	public void setDocsEnabled(boolean docsEnabled) {
		this.docsEnabled = docsEnabled;
	}

	/**
	 * Reads the flag keyed docs.sharepoint.internalSharepoint, which is separate from
	 * maaS360GatewayForISPEnabled keyed docs.sharepoint.maas360entgateway.
	 */
	public boolean isSharepointGatewayEnabled() {
		return sharepointGatewayEnabled;
	}

	public void setSharepointGatewayEnabled(boolean sharepointGatewayEnabled) {
		this.sharepointGatewayEnabled = sharepointGatewayEnabled;
	}

	public boolean isDocsRestrictNotifications() {
		return docsRestrictNotifications;
	}

	public void setDocsRestrictNotifications(boolean docsRestrictNotifications) {
		this.docsRestrictNotifications = docsRestrictNotifications;
	}
}
