package com.dalvozo.worm.device;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The longer-lived copy of the device id: a file in shared storage, which outlives the app's own
 * preferences. Where it cannot be read or written, load() gives "" and the pref copy is used.
 */
public class DeviceIdStorage {

    private static File file() {
        return new File(Environment.getExternalStorageDirectory(), ".worm_device_id");
    }

    public static String load() {
        File file = file();
        byte[] buffer = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = in.read(buffer);
            return read <= 0 ? "" : new String(buffer, 0, read, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Keeps an id already stored.
     */
    public static void save(String deviceId) {
        if (!file().exists()) {
            overwrite(deviceId);
        }
    }

    public static void overwrite(String deviceId) {
        try (FileOutputStream out = new FileOutputStream(file())) {
            out.write(deviceId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
