/*
 * Reads the running app's versionName from the package manager, returning an empty string instead
 * of throwing when the package lookup fails.
 */
package com.ralnetro.elephant.kit;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppKit {

    /**
     * 获取 App 的 versionName
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
