/*
 * Checks whether an app is installed by scanning the PackageManager's full list of installed
 * packages for an exact package-name match. The two fixed-name helpers only pass a hard-coded
 * package name to that scan.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 判断应用程序是否安装
 */
public class AppInstallUtils {

    /**
     * 判断新浪微博是否安装
     */
    public static boolean isWeiboInstalled(Context context) {
        return isPackageInstalled(context, "com.sina.weibo");
    }

    /**
     * 判断Twitter是否安装
     */
    public static boolean isTwitterInstalled(Context context) {
        return isPackageInstalled(context, "com.twitter.android");
    }

    /**
     * 判断应用是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        // Flag 0 asks for no extra package details, since only packageName is read. The loop
        // returns at the first exact, case-sensitive match, and false if none matches or there is
        // no PackageManager.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            String str = packageInfo.packageName;
            if (str.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
