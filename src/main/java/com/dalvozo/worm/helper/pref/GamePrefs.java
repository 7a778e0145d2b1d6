/*
 * Lazily created singleton that wraps the application's "game_info" SharedPreferences file. Its
 * typed getters fall back to the given default, and its setters write one key per edit. Keys are
 * used exactly as given, so the values are shared across users.
 */
package com.dalvozo.worm.helper.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvozo.worm.base.SkApplication;

/**
 * 与游戏逻辑相关的配置
 */
public class GamePrefs {
    private static GamePrefs instance;
    private SharedPreferences prefs;

    private GamePrefs() {
        prefs = SkApplication.getInstance().getSharedPreferences("game_info", Context.MODE_PRIVATE);
    }

    public static GamePrefs getInstance() {
        if (instance == null) {
            synchronized (GamePrefs.class) {
                if (instance == null) {
                    instance = new GamePrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a boxed Boolean built from the stored primitive value.
     */
    public Boolean getBoolean(String key, boolean defval) {
        return prefs.getBoolean(key, defval);
    }

    public int getInt(String key, int defval) {
        return prefs.getInt(key, defval);
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    /**
     * commit writes synchronously, so the call blocks until the value is stored. The Boolean is
     * unboxed here, so passing null throws NullPointerException.
     */
    public void putBoolean(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
