package com.dalvozo.worm.device;

import java.util.UUID;

/**
 * Makes the parts of a new device id: the time it was made, in base 36, and a random part.
 */
public class DeviceInfo {

    public static String getIdPrefix() {
        // Base 36 keeps the millisecond timestamp short.
        return Long.toString(System.currentTimeMillis(), 36);
    }

    public static String getIdSuffix() {
        // 32 hex characters once the dashes are removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A whole new id, in the same form as a first one.
     */
    public static String getResetId() {
        return getIdPrefix() + "_" + getIdSuffix();
    }
}
