/*
 * Singleton over the "user_pref" SharedPreferences file in which every key is suffixed with the
 * current uid, so one file holds separate values per user. The instance is created on the first
 * getInstance call, without locking.
 */
package com.dalvozo.worm.helper.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.module.login.LoginHelper;

/**
 * 与登录相关的配置信息
 */
public class PrefHelper {
    private static PrefHelper instance;
    private SharedPreferences prefs;

    private PrefHelper() {
        prefs = SkApplication.getInstance().getSharedPreferences("user_pref", Context.MODE_PRIVATE);
    }

    public static PrefHelper getInstance() {
        if (instance == null) {
            instance = new PrefHelper();
        }
        return instance;
    }

    /**
     * Example: key "coin" with uid "42" becomes "coin42". The uid is fetched on every call, so a
     * login change switches to the new user's values at once.
     */
    private String userKey(String key) {
        return key + LoginHelper.getOrCreateUid();
    }

    public int getInt(String key, int defval) {
        return prefs.getInt(userKey(key), defval);
    }

    /**
     * Returns an empty string, not null, when the key is absent.
     */
    public String getString(String key) {
        return prefs.getString(userKey(key), "");
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(userKey(key), value).commit();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(userKey(key), value).commit();
    }

}
