package com.dalvozo.worm.core.config;

import android.content.Context;

import com.dalvozo.worm.base.SkApplication;

import java.io.File;

/**
 * The app's directories. Each path ends with '/', so callers append file names to it.
 */
public class AppConfig {
    public static String tempDir;
    public static String cacheDir;
    public static String imageDir;
    public static String storageDir;

    /**
     * Sets the paths under the app's external files directory (its internal one when there is no
     * external storage) and makes the directories.
     */
    public static void init() {
        Context context = SkApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is not available.
        if (root == null) {
            root = context.getFilesDir();
        }
        tempDir = makeDir(root, "temp");
        cacheDir = makeDir(root, "cache");
        imageDir = makeDir(root, "image");
        storageDir = makeDir(root, "download");
    }

    private static String makeDir(File root, String name) {
        File dir = new File(root, name);
        // mkdirs does nothing when the directory already exists, so init can run again.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
