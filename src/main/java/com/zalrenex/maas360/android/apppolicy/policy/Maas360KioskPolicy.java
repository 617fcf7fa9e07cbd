/*
 * Loads a device's kiosk-mode settings from parsed policy data and exposes them through getters.
 * populatePolicy first resets every kiosk field with initialize, then parses only the sources the
 * overrides ask for (here just MDM) and passes them to the base class. loadKioskModePolicy then
 * reads the "Kiosk Mode Policy" section into the plain kiosk fields and the "Android Work Policy"
 * section into the workCosu fields. A missing policy file surfaces as FileNotFoundException, while
 * other parse errors are logged and leave the defaults from initialize in place. Nested settings
 * are read only when their enabling flag is on.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import android.content.Context;

import com.zalrenex.maas360.android.apppolicy.models.KioskEntitlement;
import com.zalrenex.maas360.android.apppolicy.models.KioskMDM;
import com.zalrenex.maas360.android.apppolicy.models.KioskPersona;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyEntitlementsParser;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyMDMParser;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyPersonaParser;
import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams;
import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams$ListParam;
import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams$MapParam;
import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams$SingleParam;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ControlAppType;
import unnamed.FileLogger;
import unnamed.SdkNotActivatedException;

public class Maas360KioskPolicy extends MaaS360BasePolicy {

    public Maas360KioskPolicy() {
    }

    /**
     * Package-visible so that the bookmark loader logs under the same tag.
     */
    static final String TAG = Maas360KioskPolicy.class.getSimpleName();
    private static final String BLANK = "";

    /**
     * Gates the whole Kiosk Mode Policy section: while it is false, no other plain kiosk field is
     * read and the bookmarks are not loaded.
     */
    private boolean enableKioskMode = false;
    private String kioskModeType;
    /**
     * Holds the policy's own list object; handleMaasAppCompatibility may append one entry to this
     * same list in place.
     */
    private List<String> kioskModeAllowedApps;
    private String kioskAutoLaunchApp;
    private boolean hideSystemBar = false;
    private boolean blockTaskManager = false;
    /**
     * Key codes parsed from strings; any entry that does not parse as an int is left out.
     */
    private List<Integer> blockHardwareKeysList;
    private boolean blockMultiWindow = false;
    private boolean hideNavigationBar = false;
    private boolean hideStatusBar = false;
    private boolean kioskAdminBypass = false;
    /**
     * Unlike the other flags, this one starts as true, both here and in initialize.
     */
    private boolean allowStatusBarExpansion = true;
    private String kioskAdminBypassPasscode;
    private boolean customizeKioskLauncherSettings;
    /**
     * Read only when launcher customization is on and screen rotation is blocked; otherwise it
     * stays false.
     */
    private boolean isOrientationPortraitMode;
    private String kioskModeAppIconSize;
    private String kioskModeAppNameFontSize;
    private boolean kioskAllowRearrangeIcons;
    private boolean kioskAllowChangeWallpaper;
    private boolean isDevicePasscodeAvailable;
    /**
     * Read only when isDevicePasscodeAvailable is true, and that flag comes from the
     * kioskDisableSafe key.
     */
    private String devicePasscode;
    private String kioskModeLogoPosition;
    /**
     * Set to true by initialize, so a missing kioskModeDisableAutoRotate key still counts as
     * blocked and still allows the portrait-mode key to be read.
     */
    private boolean isScreenRotationBlocked;
    /**
     * Null until a wallpaper URL map is found. If loadKioskModePolicy runs again without
     * initialize, the existing list is cleared rather than replaced.
     */
    private List<Maas360KioskPolicy$WallPaperInfo> kioskWallpaperInfoList;

    /**
     * Set only when kiosk mode is enabled. initialize does not touch it, so it keeps the value
     * from an earlier load.
     */
    private Maas360KioskPolicy$BookmarkSettings bookMarkSettings;

    public Maas360KioskPolicy$BookmarkSettings getBookMarkSettings() {
        return bookMarkSettings;
    }

    /*  Work Kiosk Keys */
    private boolean workCosuEnableKioskMode;
    private List<String> workCosuWhiteListedApps;
    private boolean workCosuCustomizeKioskLauncherSettings;
    private boolean workCosuScreenOrientationPortraitMode;
    /**
     * Resolved through getEnumSingleValue only when work launcher customization is on; otherwise
     * it stays null, as set by initialize.
     */
    private Maas360KioskPolicy$COSU_APP_ICON_SIZE workCosuAppIconSize;
    private Maas360KioskPolicy$COSU_APP_NAME_FONT_SIZE workCosuAppNameFontSize;
    private boolean workCosuAllowUsersToRearrangeIcons;
    private boolean workCosuAllowUsersToChangeWallpaper;
    private boolean workCosuEnableAdminBypassForKioskMode;
    private String workCosuAdminDefinedPasscode;
    /**
     * Built the same way as kioskWallpaperInfoList, but from the workCOSU-prefixed wallpaper maps.
     */
    private List<Maas360KioskPolicy$WallPaperInfo> workCosuWallPaperInfoList;
    private Maas360KioskPolicy$COSU_LOGO_POSITION workCosuLogoPosition;
    /**
     * Plays the same role and has the same true default as isScreenRotationBlocked, but for the
     * work section; it gates reading the work portrait-mode key.
     */
    private boolean isWorkScreenRotationBlocked;

    public boolean isEnableKioskMode() {
        return enableKioskMode;
    }

    public String getKioskModeType() {
        return kioskModeType;
    }

    public List<String> getKioskModeAllowedApps() {
        return kioskModeAllowedApps;
    }

    public String getKioskAutoLaunchApp() {
        return kioskAutoLaunchApp;
    }

    public boolean isHideSystemBar() {
        return hideSystemBar;
    }

    public boolean isBlockTaskManager() {
        return blockTaskManager;
    }

    public List<Integer> getBlockHardwareKeysList() {
        return blockHardwareKeysList;
    }

    public boolean isBlockMultiWindow() {
        return blockMultiWindow;
    }

    public boolean isHideNavigationBar() {
        return hideNavigationBar;
    }

    public boolean isHideStatusBar() {
        return hideStatusBar;
    }

    public boolean isKioskAdminBypass() {
        return kioskAdminBypass;
    }

    public boolean isAllowStatusBarExpansion() {
        return allowStatusBarExpansion;
    }

    public String getKioskAdminBypassPasscode() {
        return kioskAdminBypassPasscode;
    }


    public boolean isCustomizeKioskLauncherSettings() {
        return customizeKioskLauncherSettings;
    }

    public String getKioskModeAppIconSize() {
        return kioskModeAppIconSize;
    }

    public String getKioskModeAppNameFontSize() {
        return kioskModeAppNameFontSize;
    }

    public boolean isKioskAllowRearrangeIcons() {
        return kioskAllowRearrangeIcons;
    }

    public boolean isKioskAllowChangeWallpaper() {
        return kioskAllowChangeWallpaper;
    }



    public boolean isDevicePasscodeAvailable() {
        return isDevicePasscodeAvailable;
    }

    public String getDevicePasscode() {
        return devicePasscode;
    }


    public String getKioskModeLogoPosition() {
        return kioskModeLogoPosition;
    }


    public boolean isOrientationPortraitMode() {
        return isOrientationPortraitMode;
    }

    /**
     * A later populatePolicy overwrites any value set here, because initialize resets it to false.
     */
    public void setIsOrientationPortraitMode(boolean isOrientationPortraitMode) {
        this.isOrientationPortraitMode = isOrientationPortraitMode;
    }

    public boolean isScreenRotationBlocked() {
        return isScreenRotationBlocked;
    }


    public List<Maas360KioskPolicy$WallPaperInfo> getKioskWallpaperInfoList() {
        return kioskWallpaperInfoList;
    }


    public boolean isWorkCosuEnableKioskMode() {
        return workCosuEnableKioskMode;
    }

    public List<String> getWorkCosuWhiteListedApps() {
        return workCosuWhiteListedApps;
    }

    public boolean isWorkCosuCustomizeKioskLauncherSettings() {
        return workCosuCustomizeKioskLauncherSettings;
    }

    public boolean isWorkCosuScreenOrientationPortraitMode() {
        return workCosuScreenOrientationPortraitMode;
    }

    public Maas360KioskPolicy$COSU_APP_ICON_SIZE getWorkCosuAppIconSize() {
        return workCosuAppIconSize;
    }

    public Maas360KioskPolicy$COSU_APP_NAME_FONT_SIZE getWorkCosuAppNameFontSize() {
        return workCosuAppNameFontSize;
    }

    public boolean isWorkCosuAllowUsersToRearrangeIcons() {
        return workCosuAllowUsersToRearrangeIcons;
    }

    public boolean isWorkCosuAllowUsersToChangeWallpaper() {
        return workCosuAllowUsersToChangeWallpaper;
    }

    public List<Maas360KioskPolicy$WallPaperInfo> getWorkCosuWallPaperInfoList() {
        return workCosuWallPaperInfoList;
    }

    public Maas360KioskPolicy$COSU_LOGO_POSITION getWorkCosuLogoPosition() {
        return workCosuLogoPosition;
    }

    public boolean isWorkCosuEnableAdminBypassForKioskMode() {
        return workCosuEnableAdminBypassForKioskMode;
    }

    public String getWorkCosuAdminDefinedPasscode() {
        return workCosuAdminDefinedPasscode;
    }

    public boolean isWorkScreenRotationBlocked() {
        return isWorkScreenRotationBlocked;
    }

    /**
     * Only MDM parsing is needed, so populatePolicy skips the entitlements and persona parsers but
     * still reports those sources as loaded.
     */
    @Override
    protected boolean isPersonaParsingRequired() {
        return false;
    }

    @Override
    protected boolean isMDMParsingRequired() {
        return true;
    }

    @Override
    protected boolean isEntitlementsParsingRequired() {
        return false;
    }

    /**
     * Parses each source in its own try, so a general exception in one source still lets the later
     * sources load. A FileNotFoundException from any source is logged and rethrown, which ends the
     * call before the base class or the kiosk fields are filled.
     */
    @Override
    public void populatePolicy(Context context) throws FileNotFoundException, SdkNotActivatedException {
        FileLogger.debug(TAG,"Populating policy");
        // Must run first: the loaders overwrite a field only when its key is present, so without
        // this reset, values from a previous load would survive.
        initialize();
        KioskEntitlement kioskEntitlement = new KioskEntitlement();
        boolean isEntitlementsLoaded = false;
        try {
            if (isEntitlementsParsingRequired()) {
                MaaS360AppPolicyEntitlementsParser.parse(context, kioskEntitlement);
            }
            // Set even when parsing is skipped, so a source that is not required counts as loaded
            // for the base class.
            isEntitlementsLoaded = true;
            FileLogger.debug(TAG,"Kiosk entitlements parsed");
        } catch (FileNotFoundException ex) {
            FileLogger.warn(TAG,ex.toString());
            // Rethrown so the caller learns the policy file is absent instead of receiving a
            // policy filled with defaults.
            throw  ex;
        } catch (Exception ex) {
            FileLogger.error(TAG,ex,"Exception while parsing Kiosk entitlements");
        }

        KioskPersona kioskPersona = new KioskPersona();
        boolean isPersonaLoaded = false;
        try {
            if (isPersonaParsingRequired()) {
                MaaS360AppPolicyPersonaParser.parse(context, kioskPersona);
            }
            isPersonaLoaded = true;
            FileLogger.debug(TAG,"Kiosk persona parsed");
        } catch (FileNotFoundException ex) {
            FileLogger.warn(TAG,ex.toString());
            throw  ex;
        } catch (Exception ex) {
            FileLogger.error(TAG,ex,"Exception while parsing Kiosk persona");
        }

        KioskMDM kioskMDM = new KioskMDM();
        boolean isMdmLoaded = false;
        try {
            if (isMDMParsingRequired()) {
                MaaS360AppPolicyMDMParser.parse(context, kioskMDM);
            }
            isMdmLoaded = true;
            FileLogger.debug(TAG,"Kiosk MDM parsed");
        } catch (FileNotFoundException ex) {
            FileLogger.warn(TAG,ex.toString());
            throw  ex;
        } catch (Exception ex) {
            // Any other error is only logged. isMdmLoaded stays false, and kioskMDM is passed on
            // with whatever it had parsed before the error.
            FileLogger.error(TAG,ex,"Exception while parsing Kiosk MDM");
        }

        // The base class receives the loaded flags, but the kiosk fields are read from the same
        // kioskMDM whatever isMdmLoaded says; an empty model simply leaves the defaults.
        super.populatePolicy(kioskEntitlement, kioskPersona, kioskMDM, isEntitlementsLoaded, isPersonaLoaded,
                isMdmLoaded);
        loadKioskModePolicy(kioskMDM);
    }

    /**
     * Restores every kiosk field to its default. The type, auto-launch app and logo position
     * become empty strings, and the lists, passcodes, size strings and work enums become null.
     * allowStatusBarExpansion and both rotation-blocked flags become true.
     */
    @Override
    public void initialize() throws SdkNotActivatedException {
        // The base class may throw SdkNotActivatedException here, before any kiosk field has been
        // reset.
        super.initialize();
        enableKioskMode = false;
        kioskModeType = BLANK;
        kioskModeAllowedApps = null;
        kioskAutoLaunchApp = BLANK;
        hideSystemBar = false;
        blockTaskManager = false;
        blockHardwareKeysList = null;
        blockMultiWindow = false;
        hideNavigationBar = false;
        hideStatusBar = false;
        kioskAdminBypass = false;
        allowStatusBarExpansion = true;
        kioskAdminBypassPasscode = null;
        isOrientationPortraitMode = false;
        customizeKioskLauncherSettings = false;
        kioskModeAppIconSize = null;
        kioskModeAppNameFontSize = null;
        kioskAllowRearrangeIcons = false;
        kioskAllowChangeWallpaper = false;
        isDevicePasscodeAvailable = false;
        devicePasscode = null;
        kioskWallpaperInfoList = null;
        kioskModeLogoPosition = BLANK;
        isScreenRotationBlocked = true;

        workCosuEnableKioskMode = false;
        workCosuWhiteListedApps = null;
        workCosuCustomizeKioskLauncherSettings = false;
        workCosuScreenOrientationPortraitMode = false;
        workCosuAppIconSize = null;
        workCosuAppNameFontSize = null;
        workCosuAllowUsersToRearrangeIcons = false;
        workCosuAllowUsersToChangeWallpaper = false;
        workCosuWallPaperInfoList = null;
        workCosuLogoPosition = null;
        workCosuEnableAdminBypassForKioskMode = false;
        workCosuAdminDefinedPasscode = null;
        isWorkScreenRotationBlocked = true;
    }


    /**
     * Loads the plain kiosk section first, then the work section. Each loader catches its own
     * errors, so a failure in one still lets the other load.
     */
    public void loadKioskModePolicy(KioskMDM kioskMDM) {
        loadMDMKioskPolicy(kioskMDM);
        loadWorkKioskPolicy(kioskMDM);
    }

    /**
     * Scans the allowed apps for Samsung-specific package names and appends the standard package
     * name of the last one found, so the list then holds both forms. For example, with Samsung
     * entries A and B, only B's standard name is appended, once. The list must be modifiable,
     * because add is called on it directly.
     */
    private void handleMaasAppCompatibility(List<String> kioskAllowedApps) {

        String maasAndroidStoreAppName = null;
        for (int i = 0; i < kioskAllowedApps.size(); i++) {
            String appPackage;
            if (ControlAppType.isSamsungPackage(kioskAllowedApps.get(i))) {
                appPackage = ControlAppType.toStandardPackage(kioskAllowedApps.get(i));
                // Overwritten on each match, so only the last Samsung entry in the list counts.
                maasAndroidStoreAppName = appPackage;
            }
        }
        if (maasAndroidStoreAppName != null) {
            // Appended after the loop finishes, so the new entry is never scanned itself.
            kioskAllowedApps.add(maasAndroidStoreAppName);
        }
    }


    /**
     * This method is used to retrieve hardware keys list from getting string list.
     *
     * @param stringBlockHwKeys - hardware key codes as strings
     * @return - Hardware key list
     */
    private List<Integer> getHardwareKeysList(List<String> stringBlockHwKeys) {
        // A null input logs and returns an empty list; an empty input also returns an empty list,
        // without logging.
        List<Integer> hwKeysList = new ArrayList<>();
        if (stringBlockHwKeys != null && stringBlockHwKeys.size() >= 0) {
            for (String hwKeyString : stringBlockHwKeys) {
                try {
                    int hwKey = Integer.parseInt(hwKeyString);
                    hwKeysList.add(hwKey);
                } catch (Exception ex) {
                    FileLogger.warn(TAG,ex, "Failed while parsing string to int for getting hardware keys. ");
                }
            }
        } else {
            FileLogger.debug(TAG,"Hardware keys are empty");
        }
        return hwKeysList;

    }


    /**
     * Reads the Kiosk Mode Policy section in layers: the enable flag gates everything, launcher
     * customization gates the appearance values, and the change-wallpaper permission gates the
     * wallpaper list. A value is overwritten only when its key exists, so absent keys keep the
     * defaults from initialize. Any exception is logged at info level and stops the remaining
     * reads; values already assigned are kept.
     */
    private void loadMDMKioskPolicy(KioskMDM kioskMDM) {
        try {

            PolicyParams kioskPolicyParam = kioskMDM.policyParamsMap.get("Kiosk Mode Policy");
            if (kioskPolicyParam != null) {

                // general section //
                PolicyParams$SingleParam isKioskModeEnable = kioskPolicyParam.getSingleValue("kioskModeEnabled");
                if (isKioskModeEnable != null)
                    enableKioskMode = isKioskModeEnable.getBoolValue(false);

                // Kiosk mode policy
                if (enableKioskMode) {
                    PolicyParams$SingleParam kioskModeTypeParam = kioskPolicyParam.getSingleValue("kioskModeType");
                    if (kioskModeTypeParam != null)
                        kioskModeType = kioskModeTypeParam.paramValue;

                    PolicyParams$ListParam kioskAllowedApps = kioskPolicyParam.getListValues("kioskModeAllowedAppIds");
                    if (kioskAllowedApps != null) {
                        // Stores the policy's list object itself, which handleMaasAppCompatibility
                        // may then extend in place.
                        kioskModeAllowedApps = kioskAllowedApps.paramValues;
                        if (kioskModeAllowedApps != null)
                            handleMaasAppCompatibility(kioskModeAllowedApps);
                    }

                    PolicyParams$SingleParam kioskAutoLaunchAppId = kioskPolicyParam.getSingleValue("kioskModeAutoLaunchAppId");
                    if (kioskAutoLaunchAppId != null)
                        kioskAutoLaunchApp = kioskAutoLaunchAppId.paramValue;

                    PolicyParams$SingleParam isHideSystemBar = kioskPolicyParam.getSingleValue("kioskHideSystemBar");
                    if (isHideSystemBar != null)
                        hideSystemBar = isHideSystemBar.getBoolValue(false);

                    PolicyParams$SingleParam isBlockTaskManager = kioskPolicyParam.getSingleValue("kioskBlockTaskManager");
                    if (isBlockTaskManager != null)
                        blockTaskManager = isBlockTaskManager.getBoolValue(false);

                    PolicyParams$ListParam blockHardwareKeys = kioskPolicyParam.getListValues("kioskBlockHwKeys");
                    if (blockHardwareKeys != null) {
                        // Replaces any earlier list with a new one built from the string codes.
                        blockHardwareKeysList = getHardwareKeysList(blockHardwareKeys.paramValues);
                    }

                    PolicyParams$SingleParam isBlockMultiWindow = kioskPolicyParam.getSingleValue("kioskBlockMultiWindow");
                    if (isBlockMultiWindow != null)
                        blockMultiWindow = isBlockMultiWindow.getBoolValue(false);

                    PolicyParams$SingleParam isHideNavigationBar = kioskPolicyParam.getSingleValue("kioskHideNavigationBar");
                    if (isHideNavigationBar != null)
                        hideNavigationBar = isHideNavigationBar.getBoolValue(false);

                    PolicyParams$SingleParam isHideStatusBar = kioskPolicyParam.getSingleValue("kioskHideStatusBar");
                    if (isHideStatusBar != null)
                        hideStatusBar = isHideStatusBar.getBoolValue(false);

                    // Kiosk mode settings
                    PolicyParams$SingleParam isKioskAdminBypass = kioskPolicyParam.getSingleValue("kioskAdminBypass");
                    if (isKioskAdminBypass != null)
                        kioskAdminBypass = isKioskAdminBypass.getBoolValue(false);

                    PolicyParams$SingleParam kioskAdminBypassPasscode = kioskPolicyParam.getSingleValue("kioskAdminBypassPasscode");
                    if (kioskAdminBypassPasscode != null)
                        this.kioskAdminBypassPasscode = kioskAdminBypassPasscode.paramValue;

                    PolicyParams$SingleParam isAllowStatusBarExpansion = kioskPolicyParam.getSingleValue("kioskAllowStatusBarExpansion");
                    // Passes true as the default, which matches this field's initial value of
                    // true.
                    if (isAllowStatusBarExpansion != null)
                        allowStatusBarExpansion = isAllowStatusBarExpansion.getBoolValue(true);

                    // The kioskDisableSafe key sets isDevicePasscodeAvailable, and that flag gates
                    // reading the device passcode below.
                    PolicyParams$SingleParam isDevicePasscodeAvailable = kioskPolicyParam.getSingleValue("kioskDisableSafe");
                    if (isDevicePasscodeAvailable != null)
                        this.isDevicePasscodeAvailable = isDevicePasscodeAvailable.getBoolValue(false);

                    PolicyParams$SingleParam devicePasscode = kioskPolicyParam.getSingleValue("kioskDevicePasscode");
                    // The passcode is read only when the flag above is true; otherwise
                    // devicePasscode stays null.
                    if (this.isDevicePasscodeAvailable && devicePasscode != null)
                        this.devicePasscode = devicePasscode.paramValue;

                    // Appearance settings
                    PolicyParams$SingleParam customizeKioskLauncherSettings = kioskPolicyParam.getSingleValue("customizeKioskLauncherSettings");
                    if (customizeKioskLauncherSettings != null)
                        this.customizeKioskLauncherSettings = customizeKioskLauncherSettings.getBoolValue(false);

                    PolicyParams$SingleParam isDisableAutoRotate = kioskPolicyParam.getSingleValue("kioskModeDisableAutoRotate");
                    // Read before the customization check because the portrait-mode read below
                    // depends on it; a missing key keeps the default of true.
                    if (isDisableAutoRotate != null)
                        isScreenRotationBlocked = isDisableAutoRotate.getBoolValue(true);

                    if (this.customizeKioskLauncherSettings) {
                        PolicyParams$SingleParam kioskModeAppIconSize = kioskPolicyParam.getSingleValue("kioskModeAppIconSize");
                        if (kioskModeAppIconSize != null)
                            this.kioskModeAppIconSize = kioskModeAppIconSize.paramValue;

                        // Portrait mode is read only while rotation is blocked, so when rotation
                        // is allowed it stays false.
                        if (isScreenRotationBlocked) {
                            PolicyParams$SingleParam isKioskModeScreenOrientationPortraitMode = kioskPolicyParam.getSingleValue("kioskModeScreenOrientationPotraitMode");
                            if (isKioskModeScreenOrientationPortraitMode != null)
                                this.isOrientationPortraitMode = isKioskModeScreenOrientationPortraitMode.getBoolValue(false);
                        }

                        PolicyParams$SingleParam kioskModeAppNameFontSize = kioskPolicyParam.getSingleValue("kioskModeAppNameFontSize");
                        if (kioskModeAppNameFontSize != null)
                            this.kioskModeAppNameFontSize = kioskModeAppNameFontSize.paramValue;

                        PolicyParams$SingleParam isKioskAllowRearrangeIcons = kioskPolicyParam.getSingleValue("kioskAllowRearrangeIcons");
                        if (isKioskAllowRearrangeIcons != null)
                            this.kioskAllowRearrangeIcons = isKioskAllowRearrangeIcons.getBoolValue(false);

                        PolicyParams$SingleParam isSetKioskAllowChangeWallpaper = kioskPolicyParam.getSingleValue("kioskAllowChangeWallpaper");
                        if (isSetKioskAllowChangeWallpaper != null)
                            this.kioskAllowChangeWallpaper = isSetKioskAllowChangeWallpaper.getBoolValue(false);

                        PolicyParams$SingleParam kioskModeLogoPosition = kioskPolicyParam.getSingleValue("kioskModeLogoPosition");
                        if (kioskModeLogoPosition != null)
                            this.kioskModeLogoPosition = kioskModeLogoPosition.paramValue;

                        // The wallpaper maps are consulted only when users may change the
                        // wallpaper; otherwise kioskWallpaperInfoList stays null.
                        if (this.kioskAllowChangeWallpaper) {
                            PolicyParams$MapParam kioskAdditionalWallpaperUrlMapParam = kioskPolicyParam.getMapValues("kioskAdditionalWallpaperUrl");
                            PolicyParams$MapParam kioskAdditionalWallpaperKeyMapParam = kioskPolicyParam.getMapValues("kioskAdditionalWallpaperKey");
                            PolicyParams$MapParam kioskAdditionalWallpaperUrlCrcMapParam = kioskPolicyParam.getMapValues("kioskAdditionalWallpaperUrlCrc");

                            // The URL map drives the list, and the key and CRC maps are looked up
                            // with the same profile names. Those two maps must also be present, or
                            // the lookup throws, the catch ends parsing and the bookmarks are
                            // never loaded.
                            if (kioskAdditionalWallpaperUrlMapParam != null && kioskAdditionalWallpaperUrlMapParam.paramMap != null) {

                                // Clearing an existing list keeps entries from an earlier run from
                                // piling up when this runs without initialize.
                                if (this.kioskWallpaperInfoList != null) {
                                    this.kioskWallpaperInfoList.clear();
                                } else {
                                    this.kioskWallpaperInfoList = new ArrayList<>();
                                }

                                for (String profileName : kioskAdditionalWallpaperUrlMapParam.paramMap.keySet()) {
                                    Maas360KioskPolicy$WallPaperInfo wallPaperInfo = new Maas360KioskPolicy$WallPaperInfo();
                                    wallPaperInfo.kioskAdditionalWallpaperUrl = kioskAdditionalWallpaperUrlMapParam.paramMap.get(profileName);
                                    wallPaperInfo.kioskAdditionalWallpaperKey = kioskAdditionalWallpaperKeyMapParam.paramMap.get(profileName);
                                    wallPaperInfo.kioskAdditionalWallpaperUrlCrc = kioskAdditionalWallpaperUrlCrcMapParam.paramMap.get(profileName);
                                    kioskWallpaperInfoList.add(wallPaperInfo);
                                }
                            }
                        }
                    }
                    // Loaded whenever kiosk mode is on, whatever the customization setting, but
                    // skipped if any earlier step threw.
                    bookMarkSettings = Maas360KioskPolicy$BookmarkSettings.loadBookmarkSettings(kioskMDM);

                }
            }
        } catch (Exception ex) {
            // Logged at info level; fields assigned before the failure keep their new values.
            FileLogger.info(TAG,ex,"Exception while parsing Kiosk policy");
        }
    }

    /**
     * Reads the Android Work Policy section with the same layering as the plain section. It uses
     * getBoolSingleValue and getEnumSingleValue, which take a default, so the fields read through
     * them are assigned once their step is reached. Admin bypass and its passcode are read
     * whenever work kiosk mode is on, outside the customization gate. Any exception is logged and
     * stops the remaining reads.
     */
    private void loadWorkKioskPolicy(KioskMDM kioskMDM) {
        try {

            PolicyParams cosuPolicyParam = kioskMDM.policyParamsMap.get("Android Work Policy");
            if (cosuPolicyParam != null) {

                // general section //
                PolicyParams$SingleParam isWorkCosuKioskModeEnabled = cosuPolicyParam.getSingleValue("workCOSUKioskModeEnabled");
                if (isWorkCosuKioskModeEnabled != null)
                    this.workCosuEnableKioskMode = isWorkCosuKioskModeEnabled.getBoolValue(false);

                if (this.workCosuEnableKioskMode) {

                    PolicyParams$ListParam cosuWhitelistedApps = cosuPolicyParam.getListValues("workCOSUWhitelistedApp");
                    if (cosuWhitelistedApps != null) {
                        // Stores the policy's list object directly; unlike the plain section, no
                        // Samsung package handling is applied.
                        this.workCosuWhiteListedApps = cosuWhitelistedApps.paramValues;
                    }

                    // Assigned through the helper with false as the default, so it is overwritten
                    // every time work kiosk mode is on.
                    workCosuCustomizeKioskLauncherSettings = cosuPolicyParam.getBoolSingleValue("workCOSUCustomizeKioskLauncherSettings", false);

                    PolicyParams$SingleParam isDisableAutoRotate = cosuPolicyParam.getSingleValue("workCOSUDisableAutoRotate");
                    if(isDisableAutoRotate !=null){
                        // Read before the customization gate because the portrait-mode read below
                        // depends on it; a missing key keeps the default of true.
                        this.isWorkScreenRotationBlocked = isDisableAutoRotate.getBoolValue(true);
                    }

                    if (this.workCosuCustomizeKioskLauncherSettings) {
                        // SMALL and STANDARD are passed as the defaults; the enums pair each
                        // constant with its policy string.
                        workCosuAppIconSize = cosuPolicyParam.getEnumSingleValue("workCOSUAppIconSize", Maas360KioskPolicy$COSU_APP_ICON_SIZE.class, Maas360KioskPolicy$COSU_APP_ICON_SIZE.SMALL);
                        workCosuAppNameFontSize = cosuPolicyParam.getEnumSingleValue("workCOSUAppNameFontSize", Maas360KioskPolicy$COSU_APP_NAME_FONT_SIZE.class, Maas360KioskPolicy$COSU_APP_NAME_FONT_SIZE.STANDARD);

                        if(this.isWorkScreenRotationBlocked){
                            // Read only when rotation is blocked, so when rotation is allowed it
                            // stays false.
                            workCosuScreenOrientationPortraitMode = cosuPolicyParam.getBoolSingleValue("workCOSUScreenOrientationPortraitMode", false);
                        }

                        workCosuAllowUsersToRearrangeIcons = cosuPolicyParam.getBoolSingleValue("workCOSUAllowUsersToRearrangeIcons", false);
                        workCosuAllowUsersToChangeWallpaper = cosuPolicyParam.getBoolSingleValue("workCOSUAllowUsersToChangeWallpaper", false);

                        if (this.workCosuAllowUsersToChangeWallpaper) {

                            PolicyParams$MapParam kioskAdditionalWallpaperUrlMapParam = cosuPolicyParam.getMapValues("workCOSUKioskAdditionalWallpaperUrl");
                            PolicyParams$MapParam kioskAdditionalWallpaperKeyMapParam = cosuPolicyParam.getMapValues("workCOSUKioskAdditionalWallpaperKey");
                            PolicyParams$MapParam kioskAdditionalWallpaperUrlCrcMapParam = cosuPolicyParam.getMapValues("workCOSUKioskAdditionalWallpaperUrlCrc");

                            // Uses the same lookup as the plain section: the key and CRC maps must
                            // be present alongside the URL map, or the lookup throws and the catch
                            // ends parsing.
                            if (kioskAdditionalWallpaperUrlMapParam != null && kioskAdditionalWallpaperUrlMapParam.paramMap != null) {

                                if (this.workCosuWallPaperInfoList != null) {
                                    this.workCosuWallPaperInfoList.clear();
                                } else {
                                    this.workCosuWallPaperInfoList = new ArrayList<>();
                                }

                                for (String profileName : kioskAdditionalWallpaperUrlMapParam.paramMap.keySet()) {
                                    Maas360KioskPolicy$WallPaperInfo wallPaperInfo = new Maas360KioskPolicy$WallPaperInfo();
                                    wallPaperInfo.kioskAdditionalWallpaperUrl = kioskAdditionalWallpaperUrlMapParam.paramMap.get(profileName);
                                    wallPaperInfo.kioskAdditionalWallpaperKey = kioskAdditionalWallpaperKeyMapParam.paramMap.get(profileName);
                                    wallPaperInfo.kioskAdditionalWallpaperUrlCrc = kioskAdditionalWallpaperUrlCrcMapParam.paramMap.get(profileName);
                                    workCosuWallPaperInfoList.add(wallPaperInfo);
                                }
                            }
                        }

                        // Assigned after the wallpaper block, so an exception there leaves the
                        // logo position null and also skips the admin bypass reads below.
                        workCosuLogoPosition = cosuPolicyParam.getEnumSingleValue("workCOSULogoPosition", Maas360KioskPolicy$COSU_LOGO_POSITION.class, Maas360KioskPolicy$COSU_LOGO_POSITION.TOP_CENTER);

                    }
                    // Read whenever work kiosk mode is on, whatever the launcher customization
                    // setting.
                    workCosuEnableAdminBypassForKioskMode = cosuPolicyParam.getBoolSingleValue("workCOSUEnableAdminBypassForKioskMode", false);
                    PolicyParams$SingleParam workCosuAdminDefinedPasscode = cosuPolicyParam.getSingleValue("workCOSUAdminDefinedPasscode");
                    if (workCosuAdminDefinedPasscode != null)
                        this.workCosuAdminDefinedPasscode = workCosuAdminDefinedPasscode.paramValue;
                }
            }
        } catch (Exception ex) {
            // Logged at error level, unlike the info level used for the plain section; fields
            // assigned before the failure keep their values.
            FileLogger.error(TAG,ex,"Exception while parsing Work Kiosk policy ");
        }
    }
}
