/*
 * Keeps the latest data-loss restriction values as independent volatile fields with plain setters
 * and getters; the policy handler writes them and the guards read them through the static
 * instance. Each field is published on its own with no lock, so a reader may see some values of a
 * policy update before others. App sets are copied when set and replaced whole, never changed in
 * place by this class. EnforcementSettings reports every guard as enforced by the SDK.
 */
package unnamed;

import android.app.Application;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the data-loss restrictions of the agent's policy, as SdkEventHandler.applyPolicy sets
 * them, for the intent, clipboard and print guards. Created once by MaaS360Sdk.
 */
public class PolicyManager {

    private static volatile PolicyManager instance;

    private final EnforcementSettings enforcementSettings = new EnforcementSettings();

    private volatile boolean restrictCopyPaste;
    private volatile boolean restrictSaveAs;
    private volatile boolean restrictScreenshot;
    private volatile boolean restrictRootedDevice;
    private volatile boolean restrictNotificationsOnLock;
    private volatile boolean restrictPrint;
    private volatile boolean secureViewerEnabled;
    private volatile boolean secureEditorEnabled;
    private volatile boolean restrictImportFromCamera;
    private volatile boolean restrictImportFromGallery;
    private volatile boolean restrictImportFromSDCard;
    private volatile boolean allowImportFromApps;
    private volatile boolean restrictImport;
    private volatile boolean locked;
    /**
     * These start empty so the getters never return null, even before any policy arrives.
     */
    private volatile Set<String> whiteListedApps = Collections.emptySet();
    private volatile Set<String> fileImportAllowedApps = Collections.emptySet();
    private volatile Set<String> workplaceApps = Collections.emptySet();

    public PolicyManager(Application application, SdkSettings settings, UpdateCallback env) {
        // Only publishes itself as the static instance; the arguments are not stored, and a later
        // construction replaces the instance.
        instance = this;
    }

    /**
     * @return the instance, or null before the SDK is initialized
     */
    public static PolicyManager getInstance() {
        return instance;
    }

    /**
     * Which guards the SDK applies by itself. All are on: the policy's restrictions decide.
     */
    public EnforcementSettings getEnforcementSettings() {
        return enforcementSettings;
    }

    public void setRestrictCopyPaste(boolean restrict) {
        restrictCopyPaste = restrict;
    }

    public boolean isCopyPasteRestricted() {
        return restrictCopyPaste;
    }

    /**
     * Save-as covers handing files to other apps.
     */
    public void setRestrictSaveAs(boolean restrict) {
        restrictSaveAs = restrict;
    }

    /**
     * Returns the save-as value, so handing files to other apps follows the same policy flag.
     */
    public boolean isExternalAppsRestricted() {
        return restrictSaveAs;
    }

    public void setWhiteListedApps(Set<String> apps) {
        // Null becomes the empty set; otherwise the values are copied, so later changes to the
        // caller's set do not reach this class.
        whiteListedApps = apps == null ? Collections.<String>emptySet() : new HashSet<String>(apps);
    }

    /**
     * @return the apps that may still receive files while external apps are restricted
     */
    public Set<String> getAllowedExternalApps() {
        // The stored set itself is returned, not a copy.
        return whiteListedApps;
    }

    public void setRestrictScreenshot(boolean restrict) {
        restrictScreenshot = restrict;
    }

    public void setRestrictRootedDevice(boolean restrict) {
        restrictRootedDevice = restrict;
    }

    public void setRestrictNotificationsOnLock(boolean restrict) {
        restrictNotificationsOnLock = restrict;
    }

    public void setRestrictPrint(boolean restrict) {
        restrictPrint = restrict;
    }

    public void setSecureViewerEnabled(boolean enabled) {
        secureViewerEnabled = enabled;
    }

    public boolean isSecureViewerEnabled() {
        return secureViewerEnabled;
    }

    public void setSecureEditorEnabled(boolean enabled) {
        secureEditorEnabled = enabled;
    }

    public boolean isSecureEditorEnabled() {
        return secureEditorEnabled;
    }

    public void setRestrictImportFromCamera(boolean restrict) {
        restrictImportFromCamera = restrict;
    }

    public void setRestrictImportFromGallery(boolean restrict) {
        restrictImportFromGallery = restrict;
    }

    public boolean isGalleryImportBlocked() {
        return restrictImportFromGallery;
    }

    public void setRestrictImportFromSDCard(boolean restrict) {
        restrictImportFromSDCard = restrict;
    }

    /**
     * When set, imports are allowed only from the file import apps of the policy.
     */
    public void setAllowImportFromApps(boolean allow) {
        allowImportFromApps = allow;
    }

    /**
     * Returns the allow-import-from-apps flag; when true, getImportWhitelist names the apps
     * imports may come from.
     */
    public boolean isImportWhitelistEnabled() {
        return allowImportFromApps;
    }

    public void setFileImportAllowedApps(Set<String> apps) {
        fileImportAllowedApps = apps == null ? Collections.<String>emptySet() : new HashSet<String>(apps);
    }

    public Set<String> getImportWhitelist() {
        return fileImportAllowedApps;
    }

    public void setRestrictImport(boolean restrict) {
        restrictImport = restrict;
    }

    public boolean isImportRestricted() {
        return restrictImport;
    }

    /**
     * The managed workplace apps, from which imports are always trusted.
     */
    public void setWorkplaceApps(List<String> apps) {
        // Duplicates in the list collapse into one entry; null becomes the empty set.
        workplaceApps = apps == null ? Collections.<String>emptySet() : new HashSet<String>(apps);
    }

    public Set<String> getTrustedImportApps() {
        return workplaceApps;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Whether the SDK enforces each kind of guard itself.
     */
    public static class EnforcementSettings {

        /**
         * Always true, so whether a guard blocks depends only on the policy flags above.
         */
        public boolean isClipboardEnforced() {
            return true;
        }

        public boolean isPrintEnforced() {
            return true;
        }

        public boolean isExportEnforced() {
            return true;
        }

        public boolean isImportEnforced() {
            return true;
        }
    }
}
