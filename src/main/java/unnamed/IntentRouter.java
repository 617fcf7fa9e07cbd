/*
 * Decides which apps may receive an outgoing intent under the PolicyManager settings, and rebuilds
 * the intent to match. redirectIntent is the entry point: per action, it resolves a MIME type,
 * collects installed handlers that pass isPackageAllowed, and may add secure viewer, secure editor
 * or docstore intents. resolveTargetIntent and createChooserIntent then turn this into one pinned
 * intent or a chooser limited to permitted packages. Export checks run through isPackageAllowed,
 * and import checks for GET_CONTENT run through isPackageRestricted. Separate helpers clear the
 * app's data folder, check for root and show a no-app toast.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntentRouter {
    private static final String tag = IntentRouter.class.getSimpleName();

    /**
     * Actions treated as imports. Only GET_CONTENT is listed, so only its handlers are filtered by
     * the import rules instead of the export rules.
     */
    public static final String[] actions = {Intent.ACTION_GET_CONTENT};

    public static final Set<String> whitelistedActions = new HashSet<String>(Arrays.asList(actions));

    /**
     * Expands each intent into one copy per permitted handler, each pinned with setPackage and
     * given flags. The first copy becomes the chooser's target and the rest go into
     * EXTRA_INITIAL_INTENTS, so the system chooser offers only these packages. Returns null for a
     * null context or array, or when no handler qualifies. Null entries in the array are skipped,
     * which lets callers pass helper intents that may be null.
     */
    public static Intent createChooserIntent(Context context, String chooserTitle, int flags, Intent... intents) {
        Intent returnIntent = null;

        if (context == null) {
            FileLogger.error(tag, "Target context is null");
        } else if (intents == null) {
            FileLogger.error(tag, "Target intents is null");
        } else {
            List<Intent> targetedSpecificIntents = new ArrayList<Intent>();

            for (final Intent intent : intents) {
                if (intent != null) {
                    FileLogger.debug(tag, "Target intents is ", intent.getAction());
                    boolean isSkipWhiteListPkg = true;
                    // checking if the intent is coming from secureviewer, secureeditor or from docstore
                    // then we will not skip white listed application. Or else if it is coming from any
                    // other means we will skip white listed packages.
                    if ("com.zalrenex.maas360.android.secureviewer.SECURE_VIEW".equals(intent.getAction())) {
                        isSkipWhiteListPkg = false;
                    } else if ("com.zalrenex.maas360.android.secureeditor.SECURE_EDIT".equals(intent.getAction())) {
                        isSkipWhiteListPkg = false;
                    } else if ("com.zalrenex.maas360.docstore_GET_FILES".equals(intent.getAction())) {
                        isSkipWhiteListPkg = false;
                    }

                    PackageManager packageManager = context.getPackageManager();
                    List<ResolveInfo> applicationList = packageManager.queryIntentActivities(intent, 0);

                    for (final ResolveInfo app : applicationList) {
                        // The app's own secure and docstore actions accept every resolving
                        // activity. Otherwise, a non-whitelisted action keeps packages passing
                        // isPackageAllowed, and a whitelisted one keeps packages passing
                        // isPackageRestricted, because each helper returns false for the other
                        // kind. Example: with export restricted and enforced, ACTION_VIEW
                        // resolving to three apps, only one of them on the allowed list, yields
                        // one copy.
                        if ((isSkipWhiteListPkg && isRestrictedForAction(context, app.activityInfo.packageName, intent.getAction()))
                                || !isSkipWhiteListPkg || isAllowedForAction(intent.getAction(), app.activityInfo.packageName, context)) {
                            Intent specificIntent = new Intent(intent);
                            specificIntent.setPackage(app.activityInfo.packageName);
                            specificIntent.addFlags(flags);
                            targetedSpecificIntents.add(specificIntent);
                        }
                    }
                }
            }

            if (targetedSpecificIntents.isEmpty()) {
                FileLogger.debug(tag, "No whitelisted apps found, returning null");
            } else {
                // Removing the head keeps it from appearing twice, once as the chooser target and
                // once among the initial intents.
                Intent oldChooserIntent = targetedSpecificIntents.remove(0);

                returnIntent = Intent.createChooser(oldChooserIntent, chooserTitle);

                if (!targetedSpecificIntents.isEmpty()) {
                    returnIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedSpecificIntents.toArray(new Intent[targetedSpecificIntents.size()]));
                }

                if (flags > 0) {
                    returnIntent.addFlags(flags);
                }
            }
        }

        return returnIntent;
    }

    /**
     * True means the package may receive the intent. For any action outside the whitelist, it
     * returns isPackageAllowed. For GET_CONTENT it is always false, leaving the decision to
     * isAllowedForAction.
     */
    private static boolean isRestrictedForAction(final Context context, final String packageName, final String action) {
        // Actions outside the whitelist follow the normal package check
        if (!whitelistedActions.contains(action)) {
            if (isPackageAllowed(context, packageName)) {
                // Returning true meaning the app is allowed
                return true;
            } else {
                // Returning false meaning the app is not allowed
                return false;
            }
        } else {
            // Whitelisted actions are checked by isAllowedForAction
            return false;
        }
    }

    /**
     * Returns isPackageRestricted's verdict, where true means allowed, for GET_CONTENT, and false
     * for every other action.
     */
    private static boolean isAllowedForAction(final String action, final String packageName, final Context context) {
        if (whitelistedActions.contains(action)) {
            if (isPackageRestricted(context, packageName)) {
                // Returning true, Meaning the app is allowed
                return true;
            } else {
                // Returning false, Means the app is not allowed
                return false;
            }
        } else {
            // Returning false, Means the app is not allowed
            return false;
        }
    }

    public static boolean isRootAvailable() {

        return RootTools.isRootAvailable();

    }

    /**
     * Deletes the files and folders in the app's data directory (the parent of
     * the cache directory), except the "lib" and "logs" folders.
     *
     * @param context context of the call
     */
    public static void clearAppData(Context context) {
        File cacheDirectory = context.getCacheDir();
        // The parent of the cache directory is the folder that gets emptied. Because only lib and
        // logs are spared, the cache folder itself is deleted too.
        File appDirectory = new File(cacheDirectory.getParent());

        if (appDirectory.exists()) {
            // Get the files and folder under Parent folder except "/lib"
            // & "logs" folder
            File[] files = appDirectory.listFiles();
            for (final File currentFile : files) {
                if (!currentFile.getName().equals("lib") && !currentFile.getName().equals("logs")) {
                    deleteRecursively(currentFile);
                    FileLogger.debug(tag, "Deleted ", currentFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Delete folder and files under given directory
     */
    private static void deleteRecursively(File file) {
        // Children go first because File.delete removes only empty directories. listFiles can
        // return null, for example on an unreadable directory.
        if (file != null && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (final File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Export check. Returns true when external apps are not restricted, when export enforcement is
     * off, or for this app's own package. Otherwise only packages in getAllowedExternalApps pass,
     * and a null set lets none through.
     */
    public static boolean isPackageAllowed(Context context, String intentPackage) {
        // Packages are only checked when external apps are restricted and the policy is enforced
        if (PolicyManager.getInstance() != null && PolicyManager.getInstance().isExternalAppsRestricted()) {
            if (PolicyManager.getInstance().getEnforcementSettings().isExportEnforced()) {
                String packageName = context.getApplicationInfo().packageName;
                // If the same package means it is from within the app then return true.
                if (packageName.equals(intentPackage)) {
                    return true;
                }

                Set<String> allowedPackages = PolicyManager.getInstance().getAllowedExternalApps();
                if (allowedPackages == null)
                    return false;

                return allowedPackages.contains(intentPackage);

            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns the intent unchanged when no PolicyManager instance exists, when the intent is null,
     * or for actions that no branch handles. Otherwise it returns the rewritten intent, which is
     * null when no permitted target is left.
     */
    public static Intent redirectIntent(Context context, Intent intent) {
        if (PolicyManager.getInstance() != null) {

            if (intent != null) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    String mimeType = resolveMimeType(context, intent);
                    // restrictExternalApps only feeds the log line; the filtering itself happens
                    // in getAllowedPackages.
                    final boolean restrictExternalApps = PolicyManager.getInstance().isExternalAppsRestricted()
                            && PolicyManager.getInstance().getEnforcementSettings().isExportEnforced();

                    FileLogger.debug(tag, "Target action is " + intent.getAction() + " with restrict ex " + restrictExternalApps);

                    Set<String> packageNames = getAllowedPackages(context, intent);
                    // The editor is built first so the viewer knows whether to show its edit
                    // button, and for viewing the editor opens in read mode. Both helpers add
                    // their own package to packageNames, so those packages count in
                    // resolveTargetIntent's decision.
                    Intent secureEditorIntent = createSecureEditIntent(context, intent, mimeType, packageNames, true);
                    Intent secureViewerIntent = createSecureViewIntent(context, intent, mimeType, packageNames, secureEditorIntent != null);
                    intent = resolveTargetIntent(context, packageNames, secureViewerIntent, secureEditorIntent, intent, Intent.FLAG_GRANT_READ_URI_PERMISSION, true);
                } else if (Intent.ACTION_EDIT.equals(intent.getAction())) {
                    String mimeType = resolveMimeType(context, intent);
                    final boolean restrictExternalApps = PolicyManager.getInstance().isExternalAppsRestricted()
                            && PolicyManager.getInstance().getEnforcementSettings().isExportEnforced();

                    FileLogger.debug(tag, "Target action is " + intent.getAction() + " with restrict ex " + restrictExternalApps);

                    Set<String> packageNames = getAllowedPackages(context, intent);
                    // For ACTION_EDIT no viewer is offered, the editor opens in edit mode, and
                    // targets get both read and write URI grants.
                    Intent secureEditorIntent = createSecureEditIntent(context, intent, mimeType, packageNames, false);
                    intent = resolveTargetIntent(context, packageNames, null, secureEditorIntent, intent, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, true);
                } else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                    final boolean restrictImport = PolicyManager.getInstance().isImportRestricted()
                            && PolicyManager.getInstance().getEnforcementSettings().isImportEnforced();
                    FileLogger.debug(tag, "Target action is " + intent.getAction() + " with restrict import " + restrictImport);
                    // The docstore intent is null when the original already names a target or the
                    // docstore action does not resolve to exactly one activity.
                    // createChooserIntent skips that null.
                    Intent[] intents = new Intent[]{intent, createDocstoreIntent(context, intent)};

                    intent = IntentRouter.createChooserIntent(context, LocalizedStrings.getLocalizedString("chooseApp", "Choose App"), 0,
                            intents);
                    if (intent != null && !intent.hasExtra(Intent.EXTRA_INITIAL_INTENTS)) {
                        // Ensure that there is only one item in the list.
                        // Sending the inner intent to prevent the list from popping out.
                        intent = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    }

                } else if (PolicyManager.getInstance().isExternalAppsRestricted() && PolicyManager.getInstance().getEnforcementSettings().isExportEnforced() ||
                        PolicyManager.getInstance().isImportRestricted() && PolicyManager.getInstance().getEnforcementSettings().isImportEnforced()) {
                    // The remaining actions are filtered only while export or import restriction
                    // is both set and enforced. A chooser built elsewhere is taken apart into its
                    // main intent and initial intents, then rebuilt through createChooserIntent
                    // with its EXTRA_TITLE.
                    if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                        List<Intent> targetedSpecificIntents = new ArrayList<Intent>();

                        Intent normalIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                        targetedSpecificIntents.add(normalIntent);

                        Parcelable[] initialIntentsArray = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);

                        if (initialIntentsArray != null) {
                            for (final Parcelable eachParcelable : initialIntentsArray) {
                                targetedSpecificIntents.add((Intent) eachParcelable);
                            }
                        }

                        intent = IntentRouter.createChooserIntent(context, intent.getStringExtra(Intent.EXTRA_TITLE), 0,
                                targetedSpecificIntents.toArray(new Intent[targetedSpecificIntents.size()]));
                    } else if (Intent.ACTION_SEND.equals(intent.getAction()) ||
                            Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) ||
                            Intent.ACTION_SENDTO.equals(intent.getAction()) ||
                            Intent.ACTION_INSERT.equals(intent.getAction()) ||
                            Intent.ACTION_INSERT_OR_EDIT.equals(intent.getAction()) ||
                            Intent.ACTION_DELETE.equals(intent.getAction())) {
                        // Send, insert and delete actions get no secure helpers. They go to the
                        // single permitted app or to a chooser, with no URI grant flags added.
                        Set<String> packageNames = getAllowedPackages(context, intent);
                        intent = resolveTargetIntent(context, packageNames, null, null, intent, 0, false);
                    }
                }
            }
        }

        return intent;
    }

    /**
     * Determine the MIME type from the Intent.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static String resolveMimeType(Context context, Intent intent) {
        //Check if the intent it coming from a browser.
        // If the intent is from a browser, don't perform Mime-Type detection.
        boolean isBrowserIntent = intent.hasCategory(Intent.CATEGORY_BROWSABLE);
        boolean isAppBrowser = false;
        // CATEGORY_APP_BROWSER was introduced in API Level 15.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            isAppBrowser = intent.hasCategory(Intent.CATEGORY_APP_BROWSER);
        }
        boolean isWebIntent = false;
        final String scheme = intent.getScheme();
        if (!TextUtils.isEmpty(scheme))
            isWebIntent = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);

        String mimeType = intent.getType();
        // intent.getType() is the most reliable mime-type. Should always get the type first. Don't check extension if type is found.
        if (TextUtils.isEmpty(mimeType) && intent.getData() != null &&
                // skip browser intents and http or https schemes
                !isBrowserIntent && !isAppBrowser && !isWebIntent) {
            // A declared type always wins, and the extension lookup runs only for data URIs that
            // are not browser or http(s) intents. Example: a last segment report.pdf gives
            // extension pdf and MimeTypeMap's type for it. A segment with no dot, or one ending in
            // a dot, falls back to the ContentResolver's type.
            final String lastPathSegment = intent.getData().getLastPathSegment();
            String extension = null;
            if (lastPathSegment != null && lastPathSegment.lastIndexOf(".") >= 0) {
                extension = lastPathSegment.substring(lastPathSegment.lastIndexOf(".") + 1);
            }
            FileLogger.info(tag, extension);
            if (!TextUtils.isEmpty(extension)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } else {
                mimeType = context.getContentResolver().getType(intent.getData());
            }
            FileLogger.debug(tag, mimeType);
            // The derived type, possibly null, is written back into the caller's intent, so the
            // copies createChooserIntent makes carry it as well.
            intent.setDataAndType(intent.getData(), mimeType);
        }
        return mimeType;
    }


    /**
     * Collects the packages of every activity that handles the intent and passes isPackageAllowed.
     * The set merges an app that has several matching activities.
     */
    private static Set<String> getAllowedPackages(final Context context, final Intent intent) {
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> intentList = pm.queryIntentActivities(intent, 0);
        final Set<String> result = new HashSet<String>();

        for (final ResolveInfo info : intentList) {
            String packageName = info.activityInfo.packageName;

            if (isPackageAllowed(context, packageName)) {
                result.add(info.activityInfo.packageName);
            }
        }

        return result;
    }

    /**
     * Returns null when the secure viewer is disabled or the intent already names a package or
     * component, so explicit intents go where they were sent. Otherwise it builds the view intent
     * with the file name, copy-paste flag and calling package, and keeps it only if exactly one
     * activity handles it. That activity's package is then added to the caller's packageNames set.
     */
    private static Intent createSecureViewIntent(Context context, Intent intent, String mimeType, Set<String> packageNames, boolean isEditable) {
        final Intent result;
        boolean isTargetPackageDefined = !TextUtils.isEmpty(intent.getPackage());
        boolean isTargetComponentDefined = intent.getComponent() != null;

        if (!PolicyManager.getInstance().isSecureViewerEnabled() || isTargetPackageDefined || isTargetComponentDefined) {
            FileLogger.debug(tag, "Secureviewer not enabled or target package is defined.");
            result = null;
        } else {
            result = new Intent("com.zalrenex.maas360.android.secureviewer.SECURE_VIEW");
            result.setDataAndType(intent.getData(), mimeType);

            result.putExtra("fileName", intent.getData().getLastPathSegment());
            result.putExtra("copyPasteRestricted",
                    PolicyManager.getInstance().isCopyPasteRestricted()
                            && PolicyManager.getInstance().getEnforcementSettings().isExportEnforced());
            result.putExtra("com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME", context.getPackageName());
            result.putExtra("showSaveButton", true);
            result.putExtra("showEditButton", isEditable);
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(result, 0);

            if (resolveInfos == null || resolveInfos.size() != 1) {
                return null;
            }

            packageNames.add(resolveInfos.get(0).activityInfo.packageName);
        }

        return result;
    }


    private static Intent createSecureEditIntent(Context context, Intent intent, String mimeType, Set<String> packageNames, boolean isViewable) {

        final Intent result;
        boolean isTargetPackageDefined = !TextUtils.isEmpty(intent.getPackage());
        boolean isTargetComponentDefined = intent.getComponent() != null;

        if (!PolicyManager.getInstance().isSecureEditorEnabled() || isTargetPackageDefined || isTargetComponentDefined) {
            FileLogger.debug(tag, "SecureEditor not enabled or target package is defined.");
            result = null;
        } else {
            // filter out file type intents so that internal files are not sent to secure editor
            Uri file_uri = intent.getData();
            // Only file: URIs are checked with PathChecker; content: and other schemes pass
            // straight through.
            if (ContentResolver.SCHEME_FILE.equals(file_uri.getScheme())) {
                if (!PathChecker.isSecurePath(file_uri.getPath())) {
                    // path not secure;
                    return null;
                }
            }
            result = new Intent("com.zalrenex.maas360.android.secureeditor.SECURE_EDIT");
            result.setDataAndType(intent.getData(), mimeType);

            result.putExtra("fileName", intent.getData().getLastPathSegment());
            result.putExtra("copyPasteRestricted",
                    PolicyManager.getInstance().isCopyPasteRestricted()
                            && PolicyManager.getInstance().getEnforcementSettings().isExportEnforced());

            // isViewable true, as passed for ACTION_VIEW, opens the editor in read mode.
            result.putExtra("OPEN_IN_READ_MODE", isViewable);

            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            result.putExtra("show_save_as_button", true);
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(result, 0);

            if (resolveInfos == null || resolveInfos.size() != 1) {
                return null;
            }

            packageNames.add(resolveInfos.get(0).activityInfo.packageName);
        }

        return result;
    }

    /**
     * Picks the final target from the permitted package count. None gives null. One gives the
     * secure viewer, else the secure editor, else the original intent pinned to that package with
     * flags. Because the helpers add their package to the set, a single entry alongside a non-null
     * viewer is the viewer's own package. Two or more give a chooser over the helper intents and
     * the original.
     */
    private static Intent resolveTargetIntent(Context context, Set<String> packageNames, Intent secureViewerIntent, Intent secureEditorIntent, Intent intent, int flags, boolean isRestricted) {
        if (packageNames.isEmpty()) {
            return null;
        } else if (packageNames.size() == 1 && secureViewerIntent != null) {
            secureViewerIntent.setPackage((String) packageNames.toArray()[0]);
            return secureViewerIntent;
        } else if (packageNames.size() == 1 && secureEditorIntent != null) {
            secureEditorIntent.setPackage((String) packageNames.toArray()[0]);
            return secureEditorIntent;
        } else if (packageNames.size() == 1) {
            intent.putExtra("CONTAINS_VIEW_EDIT_EXTERNAL_APPS", true);
            intent.setPackage((String) packageNames.toArray()[0]);
            intent.addFlags(flags);
            return intent;
        } else {
            final String chooserTitle = LocalizedStrings.getLocalizedString("chooseApp", "Choose App");
            final Intent result;

            if (secureViewerIntent != null && secureEditorIntent != null) {
                // Both helper packages are already in the set, so the label extra is added only
                // above two. Example: the viewer's, the editor's and one external app's package
                // give size 3, which sets it.
                result = IntentRouter.createChooserIntent(context, chooserTitle, flags, secureViewerIntent, secureEditorIntent, intent);
                // Putting extra in the intent to display edit label
                if (packageNames.size() > 2) {
                    result.putExtra("CONTAINS_VIEW_EDIT_EXTERNAL_APPS", isRestricted);
                }
                // Carries the original data URI on the chooser itself.
                result.putExtra("ORIGINAL_INTENT_DATA", intent.getData());
            } else if (secureEditorIntent != null) {
                result = IntentRouter.createChooserIntent(context, chooserTitle, flags, secureEditorIntent, intent);
                result.putExtra("CONTAINS_VIEW_EDIT_EXTERNAL_APPS", isRestricted);
                result.putExtra("ORIGINAL_INTENT_DATA", intent.getData());
            } else if (secureViewerIntent != null) {
                result = IntentRouter.createChooserIntent(context, chooserTitle, flags, secureViewerIntent, intent);
                result.putExtra("CONTAINS_VIEW_EDIT_EXTERNAL_APPS", isRestricted);
                result.putExtra("ORIGINAL_INTENT_DATA", intent.getData());
            } else {
                // createChooserIntent filters the original again by isPackageAllowed, because
                // VIEW, EDIT and the send actions are outside the whitelist.
                result = IntentRouter.createChooserIntent(context, chooserTitle, flags, intent);
                result.putExtra("CONTAINS_VIEW_EDIT_EXTERNAL_APPS", isRestricted);
                result.putExtra("ORIGINAL_INTENT_DATA", intent.getData());
            }

            return result;
        }
    }

    public static void showNoAppFoundToast(final Context context) {
        Toast.makeText(context,
                LocalizedStrings.getLocalizedString("noAppFound", "No application found to perform this action"),
                Toast.LENGTH_SHORT).show();
    }

    private static Intent createDocstoreIntent(Context context, Intent intent) {

        Intent result;
        boolean isTargetPackageDefined = !TextUtils.isEmpty(intent.getPackage());
        boolean isTargetComponentDefined = intent.getComponent() != null;


        if (isTargetPackageDefined || isTargetComponentDefined) {
            FileLogger.debug(tag, "target package is defined.");
            result = null;
        } else {
            result = new Intent("com.zalrenex.maas360.docstore_GET_FILES");
            result.putExtra("PACKAGE_NAME", context.getPackageName());
            boolean isSDKApp = true;
            result.putExtra("from_sdk_app", isSDKApp);
            result.putExtra("LAUNCHED_FROM_FIRST_PARTY_APP", true);
            result.addCategory(Intent.CATEGORY_DEFAULT);
            result.addFlags(intent.getFlags());
            result.putExtras(intent);
            if (TextUtils.isEmpty(intent.getType()))
                result.setType("*/*");
            else
                result.setType(intent.getType());
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(result, 0);

            if (resolveInfos == null || resolveInfos.size() != 1) {
                return null;
            }

            result.setPackage(resolveInfos.get(0).resolvePackageName);
        }

        return result;
    }


    /**
     * Import check, where true means the package may supply content. The rules run in order: own
     * package passes; no import enforcement allows all; trusted import apps always pass; a general
     * import restriction blocks the rest; listed gallery packages fail while gallery import is
     * blocked; an enabled whitelist admits only its packages; anything else passes.
     */
    private static boolean isPackageRestricted(Context context, String intentPackage) {
        final boolean result;
        final String packageName = context.getApplicationInfo().packageName;
        // If the intent is in-house should return true (same application package). so that it will continue
        if (packageName.equals(intentPackage)) {
            return true;
        }

        if (PolicyManager.getInstance() != null && PolicyManager.getInstance().getEnforcementSettings().isImportEnforced()) {
            if (PolicyManager.getInstance().getTrustedImportApps().contains(intentPackage)) {
                result = true;
            } else if (PolicyManager.getInstance().isImportRestricted()) {
                result = false;
            } else if (PolicyManager.getInstance().isGalleryImportBlocked() && MediaUtils.galleryPackages.contains(intentPackage)) {
                result = false;
            } else if (PolicyManager.getInstance().isImportWhitelistEnabled()) {

                Set<String> allowedPackages = PolicyManager.getInstance().getImportWhitelist();

                // An empty whitelist is treated as no whitelist, letting every package through.
                if (allowedPackages.size() > 0) {
                    result = allowedPackages.contains(intentPackage);
                } else {
                    result = true;
                }

            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;

    }


}
