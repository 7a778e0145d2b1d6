package com.dalvozo.worm.common.util;

import com.dalvozo.worm.core.util.FileUtil;

/**
 * Cached server answers, each kept in a file named by its key (such as "config.a").
 */
public class KeyValueStore {

    /**
     * Null when nothing is stored under the key.
     */
    public static String getString(String key) {
        return FileUtil.readFile(key);
    }

    /**
     * Relative keys go under the app's files directory; missing directories are made first.
     */
    public static void putString(String key, String value) {
        FileUtil.writeFile(key, value);
    }
}
