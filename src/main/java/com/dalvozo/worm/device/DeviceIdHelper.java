/*
 * Caches a device id in a static field and loads it lazily on the first call that finds it empty.
 * It reads DeviceIdStorage first, then a preference entry, and generates a new id only when both
 * are empty. resetDeviceId replaces the cached id with DeviceInfo's reset value.
 */
package com.dalvozo.worm.device;

import android.text.TextUtils;

import com.dalvozo.worm.helper.pref.PrefManager;

public class DeviceIdHelper {

    private static String deviceId = "";

    public static String getDeviceId() {
        String did = "";
        if(TextUtils.isEmpty(deviceId)){
            loadDeviceId();
        }

        did = deviceId;

        return did;
    }

    private static void loadDeviceId() {
        deviceId = DeviceIdStorage.load();

        if(TextUtils.isEmpty(deviceId)){
            deviceId = PrefManager.getInstance().getString("snakeddd", "");
        }

        if(TextUtils.isEmpty(deviceId)){//第一次来生成deviceId
            deviceId = DeviceInfo.getIdPrefix() + "_" + DeviceInfo.getIdSuffix();
            //第一次存两个地方
            DeviceIdStorage.save(deviceId);
            PrefManager.getInstance().putString("snakeddd", deviceId);
        }
    }


    public static void resetDeviceId() {
        deviceId = DeviceInfo.getResetId();
        //覆盖之前的值
        DeviceIdStorage.overwrite(deviceId);
        // With the preference cleared, a later load can find the id only in DeviceIdStorage, or
        // else it generates a new one.
        PrefManager.getInstance().putString("snakeddd","");
    }
}
