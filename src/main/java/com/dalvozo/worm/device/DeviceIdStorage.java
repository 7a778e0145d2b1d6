package com.dalvozo.worm.device;

import android.os.Environment;

import com.dalvozo.worm.core.util.FileUtil;

import java.io.File;

/**
 * The longer-lived copy of the device id: a file in shared storage, which outlives the app's own
 * preferences. Where it cannot be read or written, load() gives "" and the pref copy is used.
 */
public class DeviceIdStorage {

    private static String path() {
        // The leading dot hides the file from ordinary directory listings.
        return new File(Environment.getExternalStorageDirectory(), ".worm_device_id").getAbsolutePath();
    }

    public static String load() {
        String deviceId = FileUtil.readFile(path());
        // trim drops surrounding whitespace, such as a trailing newline.
        return deviceId == null ? "" : deviceId.trim();
    }

    /**
     * Keeps an id already stored.
     */
    public static void save(String deviceId) {
        if (!new File(path()).exists()) {
            overwrite(deviceId);
        }
    }

    /**
     * Replaces any stored id, unlike save.
     */
    public static void overwrite(String deviceId) {
        FileUtil.writeFile(path(), deviceId);
    }
}
