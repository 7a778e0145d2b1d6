/*
 * Double-checked singleton over the "snake" SharedPreferences file, for settings that do not
 * depend on the logged-in user. Keys are stored exactly as given, and each put commits
 * synchronously.
 */
package com.dalvozo.worm.helper.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvozo.worm.base.SkApplication;

/**
 * 与登录无关的配置信息
 */
public class PrefManager {
    private static PrefManager instance;
    private SharedPreferences prefs;

    private PrefManager() {
        prefs = SkApplication.getInstance().getSharedPreferences("snake", Context.MODE_PRIVATE);
    }

    public static PrefManager getInstance() {
        if (instance == null) {
            synchronized (PrefManager.class) {
                if (instance == null) {
                    instance = new PrefManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns defval when the key is absent.
     */
    public int getInt(String key, int defval) {
        return prefs.getInt(key, defval);
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    /**
     * commit blocks the caller until the write finishes.
     */
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

}
