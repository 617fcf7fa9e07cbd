/*
 * Holds one persona's app-protection policy: export, copy-paste, print, screenshot and import
 * restrictions, allowed app and document-type lists, and flags for secure email, browser, viewer
 * and editor. Fields carry SerializedName annotations that tie each one to an external key, while
 * the public constants name the keys and payload identifiers of the policy data itself. Nothing is
 * set until initialize runs, since the class has no constructor; ChatPersona calls it and then
 * fills payloadIdentifiersToParse with the payload identifiers it reads. Getters hand out live
 * lists and setters store references as given.
 */
package com.zalrenex.maas360.android.apppolicy.models;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileLogger;

public class BasePersona {

    /**
     * Keys inside an entitlement entry: its namespace, enabled state, name, usage policy and that
     * policy's encryption key.
     */
    public static final String ENTITLEMENT_NS_TAG = "ns";
    public static final String ENTITLEMENT_ENABLED_TAG = "enabled";
    public static final String ENTITLEMENT_NAME_TAG = "name";
    public static final String ENTITLEMENT_USAGE_POLICY = "usagePolicy";
    public static final String ENTITLEMENT_USAGE_POLICY_ENC_KEY = "usagePolicyEncKey";
    /**
     * PayloadIdentifier values a subclass may list in payloadIdentifiersToParse; ChatPersona uses
     * the data protection, entitlement and chat ones.
     */
    public static final String PAYLOAD_ID_ENTITLEMENTS = "com.maas360.entitlement";
    public static final String PAYLOAD_ID_EMAIL = "exchange";
    public static final String PAYLOAD_ID_CHAT = "MaaS360SecureChatSettings";
    public static final String PAYLOAD_ID_MEG_SETTINGS_BROWSER = "MaaS360GatewaySettingsForBrowser";
    public static final String PAYLOAD_ID_DATA_PROTECTION = "dataProtection";
    public static final String PAYLOAD_ID_ADVANCED_CONFIG_DETAILS = "othersecuritysettings";
    /**
     * Top-level keys of the policy data: where it sits, the persona's name and version, each
     * payload's identifier and the entitlement list.
     */
    public static final String POLICY_DATA_KEY = "PolicyData";
    public static final String PERSONA_NAME_TAG = "PolicyName";
    public static final String PERSONA_VERSION_TAG = "PolicyVersion";
    public static final String POLICY_PAYLOAD_IDENTIFIER = "PayloadIdentifier";
    public static final String POLICY_ENTITLEMENTS_TAG = "Entitlements";
    /**
     * Advanced configuration settings come as name and value pairs under this key.
     */
    public static final String POLICY_ADVANCED_CONFIG_DETAILS_TAG = "advancedConfigurationDetailsSettings";
    public static final String POLICY_ADVANCED_CONFIG_DETAILS_NAME_TAG = "name";
    public static final String POLICY_ADVANCED_CONFIG_DETAILS_VALUE_TAG = "value";
    /**
     * Private tag for this class's log lines; ChatPersona declares its own, so each class logs
     * under its simple name.
     */
    private static final String TAG = BasePersona.class.getSimpleName();
    private String policyName;
    private int policyVersion;

    /**
     * Java field names often differ from the keys they are bound to; go by the annotation when
     * mapping data to a field.
     */
    @SerializedName("disableExport")
    private boolean restrictExport;

    /**
     * Bound to whitelistedApps, whereas the field named whiteListedApps below is bound to
     * openWithAndroidApps; the two lists are separate.
     */
    @SerializedName("whitelistedApps")
    private List<String> fileImportWLApps;

    @SerializedName("openWithAndroidApps")
    private List<String> whiteListedApps;

    @SerializedName("disableCopyPaste")
    private boolean restrictCopyPaste;

    @SerializedName("disablePrint")
    private boolean restrictPrint;

    @SerializedName("disableScreenshot")
    private boolean restrictScreenshot;

    @SerializedName("secureDocServices")
    private List<String> secureDocServices;

    @SerializedName("AllowDocType")
    private List<String> whiteListedDocTypes;

    @SerializedName("disableImport")
    private boolean restrictImport;

    @SerializedName("restrictNotificationAppLocked")
    private boolean restrictNotificationsOnLock;

    /**
     * Bound to configureAppsWhitelistForImport; initialize clears it and empties fileImportWLApps
     * together.
     */
    @SerializedName("configureAppsWhitelistForImport")
    private boolean importAllowedFromWLApps;

    @SerializedName("restrictImportFromCamera")
    private boolean restrictFromCamera;

    @SerializedName("restrictImportFromGallery")
    private boolean restrictFromGallery;

    @SerializedName("restrictImportFromSDCard")
    private boolean restrictFromSDCard;

    @SerializedName("autoLockWidgets")
    private boolean autoLockWidgets;

    /**
     * Entitlement flags bound to short keys; pim is the same key ChatEntitlements binds to its
     * secureMailEnabled flag.
     */
    @SerializedName("pim")
    private boolean secureEmailEnabled;

    @SerializedName("sb")
    private boolean secureBrowserEnabled;

    /**
     * Dotted keys are plain strings here; nothing in this class splits them.
     */
    @SerializedName("docs.viewer")
    private boolean secureViewerEnabled;

    @SerializedName("docs.editor")
    private boolean secureEditorEnabled;

    /**
     * Payload identifiers a subclass wants read; initialize neither sets nor clears it, so it
     * stays null until a subclass constructor or the setter assigns it.
     */
    protected List<String> payloadIdentifiersToParse;

    /**
     * Resets every annotated field plus the name and version to defaults; ChatPersona's override
     * calls this first and then sets its own fields. Calling it again replaces the lists with new
     * empty ones, so references obtained earlier from getters no longer reflect this object.
     */
    public void initialize() {
        FileLogger.info(TAG, new String[]{"Initialize"});

        policyName = "";
        // -1 marks that no version has been set since the last initialize.
        policyVersion = -1;
        // Export, copy-paste, print, screenshot, import and lock-notification flags start true,
        // while the camera, gallery and SD card import flags and the import-from-listed-apps flag
        // start false.
        restrictExport = true;
        whiteListedApps = new ArrayList<String>();
        restrictCopyPaste = true;
        restrictPrint = true;
        restrictScreenshot = true;
        secureDocServices = new ArrayList<String>();
        whiteListedDocTypes = new ArrayList<String>();
        restrictImport = true;
        restrictNotificationsOnLock = true;
        restrictFromCamera = false;
        restrictFromGallery = false;
        restrictFromSDCard = false;
        importAllowedFromWLApps = false;
        fileImportWLApps = new ArrayList<String>();
        // All four entitlement flags and autoLockWidgets start false, so each stays off until set.
        secureEmailEnabled = false;
        secureBrowserEnabled = false;
        secureViewerEnabled = false;
        secureEditorEnabled = false;
        autoLockWidgets = false;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public void setPolicyVersion(int policyVersion) {
        this.policyVersion = policyVersion;
    }

    /**
     * Returns the stored reference, which may be null if the setter was given null.
     */
    public List<String> getFileImportWLApps() {
        return fileImportWLApps;
    }

    public void setFileImportWLApps(List<String> fileImportWLApps) {
        this.fileImportWLApps = fileImportWLApps;
    }

    /**
     * Null for a bare BasePersona; ChatPersona fills it in its constructor.
     */
    public List<String> getPayloadIdentifiersToParse() {
        return payloadIdentifiersToParse;
    }

    public boolean isSecureEmailEnabled() {
        return secureEmailEnabled;
    }

    public void setSecureEmailEnabled(boolean secureEmailEnabled) {
        this.secureEmailEnabled = secureEmailEnabled;
    }

    public boolean isSecureBrowserEnabled() {
        return secureBrowserEnabled;
    }

    public void setSecureBrowserEnabled(boolean secureBrowserEnabled) {
        this.secureBrowserEnabled = secureBrowserEnabled;
    }

    public boolean isSecureViewerEnabled() {
        return secureViewerEnabled;
    }

    public void setSecureViewerEnabled(boolean secureViewerEnabled) {
        this.secureViewerEnabled = secureViewerEnabled;
    }

    public boolean isSecureEditorEnabled() {
        return secureEditorEnabled;
    }

    public void setSecureEditorEnabled(boolean secureEditorEnabled) {
        this.secureEditorEnabled = secureEditorEnabled;
    }

    public boolean isRestrictNotificationsOnLock() {
        return restrictNotificationsOnLock;
    }

    public void setRestrictNotificationsOnLock(boolean restrictNotificationsOnLock) {
        this.restrictNotificationsOnLock = restrictNotificationsOnLock;
    }

    public boolean isRestrictImport() {
        return restrictImport;
    }

    public void setRestrictImport(boolean restrictImport) {
        this.restrictImport = restrictImport;
    }

    public boolean isRestrictFromCamera() {
        return restrictFromCamera;
    }

    public void setRestrictFromCamera(boolean restrictFromCamera) {
        this.restrictFromCamera = restrictFromCamera;
    }

    public boolean isRestrictFromGallery() {
        return restrictFromGallery;
    }

    public void setRestrictFromGallery(boolean restrictFromGallery) {
        this.restrictFromGallery = restrictFromGallery;
    }

    public boolean isRestrictFromSDCard() {
        return restrictFromSDCard;
    }

    public void setRestrictFromSDCard(boolean restrictFromSDCard) {
        this.restrictFromSDCard = restrictFromSDCard;
    }

    public boolean isImportAllowedFromWLApps() {
        return importAllowedFromWLApps;
    }

    public void setImportAllowedFromWLApps(boolean importAllowedFromWLApps) {
        this.importAllowedFromWLApps = importAllowedFromWLApps;
    }

    public boolean isAutoLockWidgets() {
        return autoLockWidgets;
    }

    public void setAutoLockWidgets(boolean autoLockWidgets) {
        this.autoLockWidgets = autoLockWidgets;
    }

    public boolean isRestrictExport() {
        return restrictExport;
    }

    public void setRestrictExport(boolean restrictExport) {
        this.restrictExport = restrictExport;
    }

    public List<String> getWhiteListedApps() {
        return whiteListedApps;
    }

    public void setWhiteListedApps(List<String> whiteListedApps) {
        this.whiteListedApps = whiteListedApps;
    }

    public boolean isRestrictCopyPaste() {
        return restrictCopyPaste;
    }

    public void setRestrictCopyPaste(boolean restrictCopyPaste) {
        this.restrictCopyPaste = restrictCopyPaste;
    }

    public boolean isRestrictPrint() {
        return restrictPrint;
    }

    public void setRestrictPrint(boolean restrictPrint) {
        this.restrictPrint = restrictPrint;
    }

    public boolean isRestrictScreenshot() {
        return restrictScreenshot;
    }

    public void setRestrictScreenshot(boolean restrictScreenshot) {
        this.restrictScreenshot = restrictScreenshot;
    }

    public List<String> getSecureDocServices() {
        return secureDocServices;
    }

    public void setSecureDocServices(List<String> secureDocServices) {
        this.secureDocServices = secureDocServices;
    }

    public List<String> getWhiteListedDocTypes() {
        return whiteListedDocTypes;
    }

    public void setWhiteListedDocTypes(List<String> whiteListedDocTypes) {
        this.whiteListedDocTypes = whiteListedDocTypes;
    }

    /**
     * Replaces the list reference; initialize does not undo this.
     */
    public void setPayloadIdentifiersToParse(List<String> payloadIdentifiersToParse) {
        this.payloadIdentifiersToParse = payloadIdentifiersToParse;
    }
}
