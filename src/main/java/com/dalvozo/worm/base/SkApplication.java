/*
 * Application entry point: onCreate publishes the instance for getInstance, runs AppConfig.init,
 * then configures the shared image loader. Two helpers query ActivityManager for the current
 * process name and the top task. Each falls back to a default (an empty string or false) when the
 * system call fails.
 */
package com.dalvozo.worm.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.dalvozo.worm.core.config.AppConfig;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class SkApplication extends MultiDexApplication {
    private static SkApplication instance;

    /**
     * Finds the current process by matching its pid against the running app processes. Returns an
     * empty string when none matches or any exception occurs.
     */
    public static String getProcessName(Context cxt) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        } catch (Exception e) {

        }
        return "";

    }

    public static SkApplication getInstance() {
        return instance;
    }

    private void initImageLoader(Context context) {
        // Loader threads run two steps below normal priority, so image work yields to the UI
        // thread.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // LIFO: the most recently queued images load first
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                // cache file names are built from the image url's hash code
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);
    }

    public boolean isTopActivityInApp() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        try {
            // Asks only for the single most recent task; the result is true when its top activity
            // belongs to this app's package.
            List<ActivityManager.RunningTaskInfo> appTasks = am.getRunningTasks(1);
            if (appTasks.size() > 0) {
                ComponentName componentName = appTasks.get(0).topActivity;
                return "com.dalvozo.worm".equals(componentName.getPackageName());
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run, so it is set before the other init
        // steps.
        instance = this;
        AppConfig.init();
        initImageLoader(this);
    }
}
