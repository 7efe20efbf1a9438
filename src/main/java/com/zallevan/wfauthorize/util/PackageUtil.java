/*
 * Checks whether the office helper app is installed, reads its version name, compares version
 * strings against a minimum, and opens the helper's authorization screen by intent. Lookups go
 * through PackageManager and treat a null or unknown package as absent. The launch methods build
 * the intent from Config's action and scheme and target the package from OfficePortalInfoLoader.
 * They require the context to be an Activity.
 */
package com.zallevan.wfauthorize.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.zallevan.wfauthorize.config.Config;
import com.zallevan.wfauthorize.config.OfficePortalInfoLoader;

public class PackageUtil {

    /**
     * True only when PackageManager finds the package; a null name skips the lookup and gives
     * false.
     */
    public static boolean isInstall(Context context, String packageName) {
        boolean isInstall = false;
        if (packageName != null) {
            final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            try {
                packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstall = false;
            }
        }
        return isInstall;
    }

    /**
     * Gives the installed versionName, or null for a null name or a package that is not found.
     */
    public static String getAppVersion(Context context, String packageName) {
        String appVersion = null;
        if (packageName != null) {
            final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                appVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = null;
            }
        }
        return appVersion;
    }

    /**
     * 比较版本号，判断当前版本号是否大于等于规定的版本
     */
    public static boolean isVersionUseable(String currentVersion, String minVersion) {
        // Any null argument gives false, so a null version from getAppVersion never counts as
        // usable.
        if (minVersion == null && currentVersion == null) {
            return false;
        } else if (minVersion == null) {
            return false;
        } else if (currentVersion == null) {
            return false;
        }
        // Splits on runs of non-alphanumerics, so "2.0.12" gives [2, 0, 12] and "2.0-beta" gives
        // [2, 0, beta].
        String[] minVersionCodes = minVersion.split("[^a-zA-Z0-9]+");
        String[] currentVersionCodes = currentVersion.split("[^a-zA-Z0-9]+");
        int minLen = Math.min(minVersionCodes.length, currentVersionCodes.length);
        for (int i = 0; i <= minLen; i++) {
            if (i == minVersionCodes.length) {
                //说明最低版本已经到头了
                return true;
            } else if (i == currentVersionCodes.length) {
                //说明当前版本已经到头了
                return false;
            }
            // A part that is not a decimal int becomes Integer.MAX_VALUE, so it ranks above any
            // numeric part. Parts are never negative because the split drops signs, so the
            // subtraction below cannot overflow.
            int minVersionPart = Integer.MAX_VALUE;
            try {
                minVersionPart = Integer.parseInt(minVersionCodes[i]);
            } catch (Exception e) {

            }
            int currentVersionPart = Integer.MAX_VALUE;
            try {
                currentVersionPart = Integer.parseInt(currentVersionCodes[i]);
            } catch (Exception e) {

            }
            // The first numerically differing part decides. Against minimum 2.0.12, current 2.1
            // gives 0 - 1 < 0 at i=1 and returns true, while current 2.0.9 gives 12 - 9 > 0 and
            // returns false.
            if (minVersionPart != currentVersionPart) {
                return (minVersionPart - currentVersionPart) < 0;
            } else {
                // On a numeric tie, a current part that sorts after the minimum's text returns
                // true at once. Otherwise the loop continues, so minimum "beta" against current
                // "alpha" is not rejected here.
                if (minVersionCodes[i].compareTo(currentVersionCodes[i]) < 0) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * 跳转到办公助手进行授权
     */
    public static void launchActivityForResult(
            Context context, int requestCode) throws Resources.NotFoundException {
        // The URI carries the caller's own package name as the packageName query parameter. The
        // result returns to the activity under requestCode.
        Intent intent = new Intent(Config.HELPER_AUTHOR_ACTION,
                Uri.parse(Config.HELPER_AUTHOR_ACTIVITY_SCHEMA + "?packageName="
                        + context.getPackageName()));
        // setPackage limits resolution to the helper package read from the properties resource.
        intent.setPackage(new OfficePortalInfoLoader().getPackageName());
        // Throws ClassCastException when context is not an Activity.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到办公助手进行授权
     */
    @SuppressLint("InlinedApi")
    public static void launchActivity(Context context, String mClientId, String mSecret) throws Resources.NotFoundException {
        // Client id and secret go into the URI query as the clientId and secret parameters.
        Intent intent = new Intent(Config.HELPER_AUTHOR_ACTION,
                Uri.parse(Config.HELPER_AUTHOR_ACTIVITY_SCHEMA + "?clientId="
                        + mClientId + "&secret=" + mSecret));
        intent.setPackage(new OfficePortalInfoLoader().getPackageName());
        // setFlags replaces existing flags before the two additions. CLEAR_TASK works together
        // with NEW_TASK to start the helper in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Activity activity = (Activity) context;
        activity.startActivity(intent);
    }
}
