/*
 * Maps a per-install id to the package names of sibling apps, tests whether a package belongs to
 * that family, tracks foreground state through activity lifecycle callbacks, finds the package
 * behind a Binder call, and relaunches a kiosk home activity. Most package getters follow one
 * rule: an op-package id gives a .mop name, the IROBOT package name gives .irobot, and anything
 * else gives the base name. Foreground tracking reports anything but false only after
 * registerLifecycleCallbacks has run. The static block loads the native library utilsHelper,
 * depending on the system property skipLoadingUtilsHelper, and the two native key getters need it
 * loaded.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import unnamed.ControlAppType;
import unnamed.FileLogger;
import unnamed.ListUtils;

public class MaaS360AppUtils {

    private final static String tag = MaaS360AppUtils.class.getSimpleName();
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Goes down by one on each resume and up by one on each pause, so it is below zero only while
     * some activity sits between resume and pause.
     */
    volatile static int activityDepth;
    /**
     * Starts true, so the app counts as in background until the first activity resume.
     */
    volatile static boolean inBackground = true;

    static{
        if(ListUtils.isNullOrEmpty(System.getProperty("skipLoadingUtilsHelper"))){
            System.loadLibrary("utilsHelper");
        }
    }

    /**
     * Implemented in the native library loaded by the static block; calling them when that load
     * was skipped throws UnsatisfiedLinkError.
     */
    private native static  String spk();
    private native static  String sck();

    public static String getTag(){
        return tag;
    }

    public static String getSpk(){
        return spk();
    }

    public static String getSck(){
        return sck();
    }

    /**
     * Example: an id equal to ControlAppType.IROBOT.packageName gives
     * com.zalrenex.maas360.android.pim.irobot, and an id matching neither check gives the base pim
     * name.
     */
    public static String getPimPackage(String perInstallId) {
        if (ControlAppType.isOpPackage(perInstallId)) {
            return "com.zalrenex.maas360.android.pim.mop";
        } else if (ControlAppType.IROBOT.packageName.equals(perInstallId)) {
            return "com.zalrenex.maas360.android.pim.irobot";
        } else {
            return "com.zalrenex.maas360.android.pim";
        }
    }

    public static String getSecureChatPackage(String perInstallId) {
        if (ControlAppType.isOpPackage(perInstallId)) {
            return "com.zalrenex.maas360.android.securechat.mop";
        } else if (ControlAppType.IROBOT.packageName.equals(perInstallId)) {
            return "com.zalrenex.maas360.android.securechat.irobot";
        } else {
            return "com.zalrenex.maas360.android.securechat";
        }
    }

    public static String getDocsPackage(String perInstallId) {
        if (ControlAppType.isOpPackage(perInstallId)) {
            return "com.zalrenex.maas360.android.docs.mop";
        } else if (ControlAppType.IROBOT.packageName.equals(perInstallId)) {
            return "com.zalrenex.maas360.android.docs.irobot";
        } else {
            return "com.zalrenex.maas360.android.docs";
        }
    }

    /**
     * Unlike the other getters, the IROBOT case here returns the same base name as the default
     * case.
     */
    public static String getSecureBrowserPackage(String perInstallId) {
        if (ControlAppType.isOpPackage(perInstallId)) {
            return "com.zalrenex.maas360.android.securebrowser.mop";
        } else if (ControlAppType.IROBOT.packageName.equals(perInstallId)) {
            return "com.zalrenex.maas360.android.securebrowser";
        } else {
            return "com.zalrenex.maas360.android.securebrowser";
        }
    }

    public static String getSecureEditorPackage(String perInstallId) {
        if (ControlAppType.isOpPackage(perInstallId)) {
            return "com.zalrenex.maas360.android.secureeditor.mop";
        } else if (ControlAppType.IROBOT.packageName.equals(perInstallId)) {
            return "com.zalrenex.maas360.android.secureeditor.irobot";
        } else {
            return "com.zalrenex.maas360.android.secureeditor";
        }
    }

    public static String getSecureViewerPackage(String perInstallId) {
        if (ControlAppType.isOpPackage(perInstallId)) {
            return "com.zalrenex.maas360.android.secureviewer.mop";
        } else if (ControlAppType.IROBOT.packageName.equals(perInstallId)) {
            return "com.zalrenex.maas360.android.secureviewer.irobot";
        } else {
            return "com.zalrenex.maas360.android.secureviewer";
        }
    }

    /**
     * The kiosk, launcher and remote-control names do not depend on the per-install id.
     */
    public static String getKioskLenovoPackage() {
        return "com.zalrenex.maas360.android.kiosk.lenovo";
    }

    public static String getLauncherPackage() {
        return "com.zalrenex.maas360.android.launcher";
    }

    public static String getRemoteControlPackage() {
        return "com.zalrenex.maas360.android.remoteControl";
    }

    /**
     * Returns true only when the context is non-null, the callbacks are registered and the last
     * computed state is foreground; the result is therefore whether the app is in the foreground.
     */
    public static boolean isTrackingBackground(Context applicationContext) {
        return (applicationContext == null || lifecycleCallbacks == null) ? false : !inBackground;
    }

    /**
     * A second call finds lifecycleCallbacks already set and does nothing, so the callbacks are
     * registered at most once per process.
     */
    public static void registerLifecycleCallbacks(Application application) {
        if(application == null){
            FileLogger.error(tag, "Application is null");
        } else if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    FileLogger.info(tag, "activity resumed : ", activity.toString());
                    // With one activity resumed, depth goes from 0 to -1 here, and the app is
                    // marked in the foreground at once.
                    activityDepth--;
                    inBackground = false;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    FileLogger.info(tag, "activity paused : ", activity.toString());
                    activityDepth++;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The depth is below zero only while some activity is resumed
                    FileLogger.info(tag, "activity stopped : ", activity.toString());
                    // Example: A pauses (depth 0), B resumes (-1), then A stops: -1 < 0, so the
                    // app stays in the foreground. B then pauses (0) and stops: 0 >= 0, so it is
                    // in the background.
                    inBackground = activityDepth >= 0;
                    FileLogger.info(tag, "App in background : " + inBackground);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            FileLogger.info(tag, "Registering activity callbacks");
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * A null or empty name gives false. Otherwise it matches ControlAppType's known packages or
     * any sibling name built for this per-install id.
     */
    public static boolean isOwnPackage(String packageName, String perInstallId) {
        return !TextUtils.isEmpty(packageName)
                && (ControlAppType.isKnownPackage(packageName)
                || getDocsPackage(perInstallId).equals(packageName)
                || getPimPackage(perInstallId).equals(packageName)
                || getSecureBrowserPackage(perInstallId).equals(packageName)
                || getSecureViewerPackage(perInstallId).equals(packageName)
                || getSecureChatPackage(perInstallId).equals(packageName)
                || getLauncherPackage().equals(packageName)
                || getKioskLenovoPackage().equals(packageName)
                || getRemoteControlPackage().equals(packageName)
                || getSecureEditorPackage(perInstallId).equals(packageName));
    }

    public static String getCallingPackageName(Context context) {
        // Inside a Binder transaction this is the caller's uid; outside one it is this process's
        // own uid.
        int uid = Binder.getCallingUid();
        String packageName = context.getPackageManager().getNameForUid(uid);
        // For a shared user id the name has the form name:uid, so everything from the first colon
        // on is dropped, e.g. "shared.id:10123" becomes "shared.id".
        return packageName.contains(":") ? packageName.substring(0, packageName.indexOf(":")) : packageName;
    }

    /**
     * Resolves the current default HOME activity. If it belongs to the launcher or the Lenovo
     * kiosk package, it starts that activity and returns whether the start worked; any other home
     * app gives false.
     */
    public static boolean isKioskDefaultHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        String activityName = resolveInfo.activityInfo.name;
        String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
        if(packageName.equals(MaaS360AppUtils.getLauncherPackage())) {
            return launchKioskApp(context, packageName, activityName);
        } else if (packageName.equals(getKioskLenovoPackage())) {
            return launchKioskApp(context, packageName, activityName);
        }
        return false;
    }

    /**
     * NEW_TASK is set because the context may not be an Activity, and any exception from the start
     * is logged and turned into false.
     */
    private static boolean launchKioskApp(Context context, String packageName, String activityName) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(packageName, activityName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            FileLogger.error(tag, "MaaS360 Kiosk App not installed!");
            return false;
        }
    }
}
