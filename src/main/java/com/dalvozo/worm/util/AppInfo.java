/*
 * Reads facts about the installed app package through the application instance: the distribution
 * channel from manifest metadata, the version code and name, and the debuggable flag. Each method
 * catches failures and returns a fallback value instead of throwing.
 */
package com.dalvozo.worm.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalvozo.worm.base.SkApplication;

public class AppInfo {

    public static String getChannel() {
        String channel = "official";
        try {
            PackageManager pm = SkApplication.getInstance().getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(SkApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Bundle bundle = appInfo.metaData;
                    // The default "official" survives only when the lookup fails or there is no
                    // metadata bundle; a bundle that lacks this key yields null.
                    if (bundle != null)
                        channel = bundle.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static int getVersionCode() {
        try{
        PackageManager manager = SkApplication.getInstance().getPackageManager();
        PackageInfo info = manager.getPackageInfo(SkApplication.getInstance().getPackageName(), 0);
        String appName = info.applicationInfo.loadLabel(manager).toString();
        return info.versionCode;
    }catch (Exception e){}
        // -1 signals that the package lookup threw.
        return -1;
    }


    public static String getVersionName(){
        try{
        PackageManager manager = SkApplication.getInstance().getPackageManager();
        PackageInfo info = manager.getPackageInfo(SkApplication.getInstance().getPackageName(), 0);
        String appName = info.applicationInfo.loadLabel(manager).toString();
        return info.versionName;
    }catch (Exception e){}
        // Returned when the package lookup throws.
        return "error";
    }

    public static boolean isDebuggable() {
        boolean debuggable = false;
        try {
            // Tests the FLAG_DEBUGGABLE bit of the application flags; the result stays false if
            // reading them throws.
            debuggable = (0 != (SkApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {

        }
        return debuggable;
    }
}
