/*
 * Holds one app's data-protection settings, filled in two layers. initialize copies values from
 * the SDK's current MaaS360Policy, and the persona branch of populatePolicy then overwrites a
 * subset from a parsed BasePersona. The parsing-required flags are read by MaaS360AppPolicy before
 * it fetches files. equals and hashCode cover the same 25 fields, so policies holding identical
 * values compare equal whatever their subclass.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import android.content.Context;

import com.zalrenex.maas360.android.apppolicy.models.BaseEntitlements;
import com.zalrenex.maas360.android.apppolicy.models.BaseMDM;
import com.zalrenex.maas360.android.apppolicy.models.BasePersona;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import unnamed.FeatureState;
import unnamed.FileLogger;
import unnamed.MaaS360Sdk;
import unnamed.SdkNotActivatedException;

public class MaaS360BasePolicy {

	private static final String TAG = MaaS360BasePolicy.class.getSimpleName();

	/**
	 * Name and version come only from the SDK policy in initialize; the persona branch leaves them
	 * alone.
	 */
	private String mPersonaPolicyName;
	private int mPersonaPolicyVersion;

	// ***********************************
	//   Don't Copy - Paste
	// ***********************************
	private boolean mIsCopyPasteAllowed;

	// ***********************************
	//   Application restrictions
	// ***********************************
	private Set<String> whiteListedApps;

	//***********************************
	//   Data loss prevention controls
	// ***********************************
	private boolean mAutoLockWidgets = false;

	private boolean mIsSecureEmailEnabled = false;
	private boolean mIsSecureBrowserEnabled = false;
	private boolean mIsSecureViewerEnabled = false;
	private boolean mIsSecureEditorEnabled = false;
	private boolean mIsRestrictNotificationsOnLock = false;
	private boolean mIsRestrictImport = false;
	private boolean mIsRestrictFromCamera = false;
	private boolean mIsRestrictFromGallery = false;
	private boolean mIsRestrictFromSDCard = false;

	private boolean mIsAllowImportFromApps = false;

	private boolean mRestrictRootedDevice = false;
	/**
	 * Null until populated. initialize takes the SDK's value, and the persona branch replaces it
	 * with DISABLED or ENABLED from the screenshot restriction.
	 */
	private FeatureState mAllowScreenshot;

	/**
	 * Set only from the SDK policy in initialize, and consulted by isAppBlocked.
	 */
	private Set<String> mBlockedApps;

	// ***********************************
	//   Docs restrictions
	// ***********************************

	private Set<String> mWhiteListedDocTypes;

	/**
	 * Only initialize sets this; persona data never touches it.
	 */
	private boolean mIsMailAttachmentSharingDisabled;

	// ***********************************
	//   Other restrictions
	// ***********************************

	private boolean mIsSaveAsAllowed;
	private boolean mIsPrintAllowed;

	private Set<String> mFileImportAllowedApps;
	/**
	 * An ordered list, unlike the other collections, and taken only from the SDK policy.
	 */
	private List<String> mWorkplaceApps;

	private boolean mIsDiagnosticsAllowed;

	/**
	 * Does nothing here, so a policy that does not override it keeps its default field values.
	 * MaaS360AppPolicy calls this form.
	 */
	protected void populatePolicy(Context context) throws FileNotFoundException, SdkNotActivatedException {
	}

	protected void populatePolicy(BaseEntitlements entitlements,
			BasePersona persona, BaseMDM mdm, boolean populateEntitlements,
			boolean populatePersona, boolean populateMDM) throws SdkNotActivatedException{
		FileLogger.debug(TAG, "Populating policy");
		// Runs first so the SDK values form the baseline and the persona values below win for the
		// fields they cover. Fields the persona branch skips, such as save-as or blocked apps,
		// keep the SDK value.
		initialize();

		if (populatePersona) {
			mIsCopyPasteAllowed = !persona.isRestrictCopyPaste();
			// Printing needs both print and export unrestricted: restrictPrint false with
			// restrictExport true gives false.
			mIsPrintAllowed = !persona.isRestrictPrint() && !persona.isRestrictExport();
			mAllowScreenshot = persona.isRestrictScreenshot() ? FeatureState.DISABLED : FeatureState.ENABLED;

			// Persona collections are copied into fresh HashSets, so a null persona list becomes
			// an empty set, not null. Later changes to the persona's lists do not reach this
			// policy.
			whiteListedApps = new HashSet<>();
			if( persona.getWhiteListedApps()!=null){
				whiteListedApps.addAll(persona.getWhiteListedApps());
			}

			mIsSecureEmailEnabled = persona.isSecureEmailEnabled();
			mIsSecureBrowserEnabled = persona.isSecureBrowserEnabled();
			mIsSecureViewerEnabled = persona.isSecureViewerEnabled();
			mIsSecureEditorEnabled = persona.isSecureEditorEnabled();
			mIsRestrictNotificationsOnLock = persona.isRestrictNotificationsOnLock();
			mIsRestrictImport = persona.isRestrictImport();
			mWhiteListedDocTypes = new HashSet<>();
			if( persona.getWhiteListedDocTypes()!=null){
				mWhiteListedDocTypes.addAll(persona.getWhiteListedDocTypes());
			}
			mIsRestrictFromCamera = persona.isRestrictFromCamera();
			mIsRestrictFromGallery = persona.isRestrictFromGallery();
			mIsRestrictFromSDCard = persona.isRestrictFromSDCard();
			mIsAllowImportFromApps = persona.isImportAllowedFromWLApps();

			mFileImportAllowedApps = new HashSet<>();
			if( persona.getFileImportWLApps()!=null){
				mFileImportAllowedApps.addAll(persona.getFileImportWLApps());
			}

			// Only this branch sets auto-lock. initialize does not reset it, so without persona
			// parsing it keeps its false default or the value from an earlier persona run on this
			// object.
			mAutoLockWidgets = persona.isAutoLockWidgets();
		}

		FileLogger.debug(TAG, "Populated policy");
	}

	@Override
	public int hashCode() {
		// Uses seeds 17 and 31 over the same fields as equals, so equal policies hash alike.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
		hashCodeBuilder.append(mPersonaPolicyName)
				.append(mPersonaPolicyVersion)
				.append(mIsAllowImportFromApps)
				.append(mIsCopyPasteAllowed)
				.append(mIsMailAttachmentSharingDisabled)
				.append(mIsPrintAllowed)
				.append(mIsRestrictFromCamera)
				.append(mIsRestrictFromGallery)
				.append(mIsRestrictFromSDCard)
				.append(mIsRestrictImport)
				.append(mIsRestrictNotificationsOnLock)
				.append(mIsSaveAsAllowed)
				.append(mIsSecureBrowserEnabled)
				.append(mIsSecureEditorEnabled)
				.append(mIsSecureEmailEnabled)
				.append(mIsSecureViewerEnabled)
				.append(mRestrictRootedDevice)
				.append(mAllowScreenshot)
				.append(mBlockedApps)
				.append(mFileImportAllowedApps)
				.append(mWhiteListedDocTypes)
				.append(mAutoLockWidgets)
				.append(mWorkplaceApps)
				.append(whiteListedApps)
				.append(mIsDiagnosticsAllowed);

		return hashCodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object other) {

		// Logged at info on every comparison, including the identity shortcut below.
		FileLogger.info(TAG, "Checking if app policy is duplicate");

		if (this == other) {
			return true;
		}

		// instanceof admits any subclass, so a docs policy and a browser policy with identical
		// base fields are equal.
		if (other == null || !(other instanceof MaaS360BasePolicy)) {
			return false;
		}

		MaaS360BasePolicy otherPolicy = (MaaS360BasePolicy) other;

		EqualsBuilder isEqual = new EqualsBuilder();
		// The other side is read through its getters. Collections compare with their own equals,
		// so sets holding the same members match in any order.
		isEqual.append(mPersonaPolicyName, otherPolicy.getPersonaPolicyName())
				.append(mPersonaPolicyVersion, otherPolicy.getPersonaPolicyVersion())
				.append(mIsAllowImportFromApps, otherPolicy.isAllowImportFromApps())
				.append(mIsCopyPasteAllowed, otherPolicy.isCopyPasteAllowed())
				.append(mIsMailAttachmentSharingDisabled,
						otherPolicy.isMailAttachmentSharingDisabled())
				.append(mIsPrintAllowed, otherPolicy.isPrintAllowed())
				.append(mIsRestrictFromCamera,
						otherPolicy.isRestrictImportFromCamera())
				.append(mIsRestrictFromGallery,
						otherPolicy.isRestrictImportFromGallery())
				.append(mIsRestrictFromSDCard,
						otherPolicy.isRestrictImportFromSDCard())
				.append(mIsRestrictImport, otherPolicy.isRestrictImport())
				.append(mIsRestrictNotificationsOnLock,
						otherPolicy.isRestrictNotificationsOnLock())
				.append(mIsSaveAsAllowed, otherPolicy.isSaveAsAllowed())
				.append(mIsSecureBrowserEnabled,
						otherPolicy.isSecureBrowserEnabled())
				.append(mIsSecureEditorEnabled,
						otherPolicy.isSecureEditorEnabled())
				.append(mIsSecureEmailEnabled, otherPolicy.isSecureEmailEnabled())
				.append(mIsSecureViewerEnabled,
						otherPolicy.isSecureViewerEnabled())
				.append(mRestrictRootedDevice,
						otherPolicy.shouldRestrictRootedDevice())
				.append(mAllowScreenshot, otherPolicy.isScreenshotAllowed())
				.append(mBlockedApps, otherPolicy.getBlockedApps())
				.append(mFileImportAllowedApps,
						otherPolicy.getFileImportAllowedApps())
				.append(mWhiteListedDocTypes,
						otherPolicy.getWhitelistedDocTypes())
				.append(mWorkplaceApps, otherPolicy.getWorkplaceApps())
				.append(whiteListedApps, otherPolicy.getWhiteListedApps())
				.append(mAutoLockWidgets,otherPolicy.getAutoLockWidgets())
				.append(mIsDiagnosticsAllowed,otherPolicy.isDiagnosticsLogAllowed());
		return isEqual.isEquals();
	}

	/**
	 * Initializes the policy fields from the current persona policy.
	 */
	protected void initialize() throws SdkNotActivatedException {
		// Called at the start of the six-argument populatePolicy. It overwrites every field except
		// the auto-lock flag, so repeated population starts again from current SDK values.
		FileLogger.info(TAG, "Initialize");
		// Values come from the current policy held by MaaS360Sdk. The sets and list are
		// stored as returned, with no new collection built as in the persona branch.
		MaaS360Policy persona = MaaS360Sdk.getInstance(false).getPolicy();

		mPersonaPolicyName = persona.getName();
		mPersonaPolicyVersion = persona.getVersion();
		mIsCopyPasteAllowed = persona.isCopyPasteAllowed();
		mIsSaveAsAllowed = persona.isSaveAsAllowed();
		mIsPrintAllowed = persona.isPrintAllowed();
		mAllowScreenshot = persona.isScreenshotAllowed();
		mRestrictRootedDevice = persona.shouldRestrictRootedDevice();

		whiteListedApps = persona.getWhiteListedApps();

		mIsSecureEmailEnabled = persona.isSecureEmailEnabled();
		mIsSecureBrowserEnabled = persona.isSecureBrowserEnabled();
		mIsSecureViewerEnabled = persona.isSecureViewerEnabled();
		mIsSecureEditorEnabled = persona.isSecureEditorEnabled();
		mIsRestrictNotificationsOnLock = persona.isRestrictNotificationsOnLock();
		mIsRestrictImport = persona.isRestrictImport();
		mBlockedApps = persona.getBlockedApps();
		mWhiteListedDocTypes = persona.getWhitelistedDocTypes();

		mIsMailAttachmentSharingDisabled = persona.isMailAttachmentSharingDisabled();

		mIsRestrictFromCamera = persona.isRestrictImportFromCamera();
		mIsRestrictFromGallery = persona.isRestrictImportFromGallery();
		mIsRestrictFromSDCard = persona.isRestrictImportFromSDCard();
		mIsAllowImportFromApps = persona.isAllowImportFromApps();

		mFileImportAllowedApps = persona.getFileImportAllowedApps();

		mWorkplaceApps = persona.getWorkplaceApps();

		mIsDiagnosticsAllowed = persona.isDiagnosticsLogAllowed();
	}
	
	/**
	 * Default answers for the base and browser policies; a subclass can override them to return
	 * true. MaaS360AppPolicy passes the persona and MDM answers to its data helper before
	 * population.
	 */
	protected boolean isEntitlementsParsingRequired() {
		return false;
	}
	
	protected boolean isPersonaParsingRequired() {
		return false;
	}
	
	protected boolean isMDMParsingRequired() {
		return false;
	}

	public String getPersonaPolicyName() {
		return mPersonaPolicyName;
	}

	public int getPersonaPolicyVersion() {
		return mPersonaPolicyVersion;
	}

	public boolean isCopyPasteAllowed() {
		return mIsCopyPasteAllowed;
	}

	public boolean isSaveAsAllowed() {
		return mIsSaveAsAllowed;
	}
	
	public boolean isPrintAllowed() {
		return mIsPrintAllowed;
	}

	/**
	 * Despite the is- prefix, returns the FeatureState value, which is null before population.
	 */
	public FeatureState isScreenshotAllowed() {
		return mAllowScreenshot;
	}

	public boolean shouldRestrictRootedDevice() {
		return mRestrictRootedDevice;
	}

	/**
	 * Returns the live set, not a copy, so a caller that modifies it changes this policy and its
	 * hash.
	 */
	public Set<String> getWhiteListedApps(){
		return whiteListedApps;
	}

	public boolean isSecureEmailEnabled() {
		return mIsSecureEmailEnabled;
	}

	public boolean isSecureBrowserEnabled() {
		return mIsSecureBrowserEnabled;
	}

	public boolean isSecureViewerEnabled() {
		return mIsSecureViewerEnabled;
	}

	public boolean isSecureEditorEnabled() {
		return mIsSecureEditorEnabled;
	}

	public boolean isRestrictNotificationsOnLock() {
		return mIsRestrictNotificationsOnLock;
	}

	public boolean isRestrictImport() {
		return mIsRestrictImport;
	}

	public boolean getAutoLockWidgets() {
		return mAutoLockWidgets;
	}

	public boolean isRestrictImportFromCamera() {
		return mIsRestrictFromCamera;
	}

	public boolean isRestrictImportFromGallery() {
		return mIsRestrictFromGallery;
	}

	public boolean isRestrictImportFromSDCard() {
		return mIsRestrictFromSDCard;
	}

	public boolean isAllowImportFromApps() {
		return mIsAllowImportFromApps;
	}

	public Set<String> getFileImportAllowedApps() {
		return mFileImportAllowedApps;
	}

	public List<String>  getWorkplaceApps() {
		return mWorkplaceApps;
	}

	public boolean  isDiagnosticsLogAllowed() {
		return mIsDiagnosticsAllowed;
	}

	/**
	 * A null or empty blocked set means nothing is blocked. Otherwise the exact package string
	 * must be a member; a set holding one package blocks only that exact name.
	 */
	public boolean isAppBlocked(String appPackage) {
		if (mBlockedApps == null || mBlockedApps.isEmpty()) {
			return false;
		}
		return mBlockedApps.contains(appPackage);
	}

	public Set<String> getWhitelistedDocTypes() {
		return mWhiteListedDocTypes;
	}

	public boolean isMailAttachmentSharingDisabled() {
		return mIsMailAttachmentSharingDisabled;
	}

	public Set<String> getBlockedApps() {
		return mBlockedApps;
	}
}
