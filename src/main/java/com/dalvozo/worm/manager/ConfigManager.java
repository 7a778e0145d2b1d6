/*
 * Keeps the app's config as a singleton that is first filled from a JSON string cached under the
 * "config.a" key and replaced whenever a network fetch succeeds. The constructor parses the cached
 * string through ConfigHandler with DefaultConfigListener, which only assigns configInfo.
 * fetchConfig caches the new raw JSON under that key, swaps in the new ConfigInfo, passes its skin
 * list to SkinManager and then notifies the caller. The getters read whatever configInfo holds at
 * the moment, so before any load they return the fields of a freshly constructed ConfigInfo.
 */
package com.dalvozo.worm.manager;

import android.text.TextUtils;

import com.dalvozo.worm.common.util.KeyValueStore;
import com.dalvozo.worm.request.ApiRequests;
import com.dalvozo.worm.helper.config.ConfigHandler;
import com.dalvozo.worm.helper.config.ConfigHandler.ConfigCallback;
import com.dalvozo.worm.helper.config.ConfigInfo;
import com.dalvozo.worm.helper.config.SkinConfig;
import com.dalvozo.worm.module.game.skin.SkinManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * 配置信息管理器
 */
public class ConfigManager {
    private static ConfigManager instance;

    /**
     * 配置信息
     */
    private ConfigInfo configInfo = new ConfigInfo();

    private ConfigManager() {
        loadLocalConfig();
    }

    public static ConfigManager getInstance() {
        // Created on the first call, and that same call reads and parses the cached config.
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private void loadLocalConfig() {

        try {
            String fileContent = KeyValueStore.getString("config.a");

            // A null or empty cache skips parsing, so configInfo keeps its default instance.
            if (!TextUtils.isEmpty(fileContent)) {
                JsonObject jsonObject = new JsonParser().parse(fileContent).getAsJsonObject();
                ConfigHandler.parseConfig(jsonObject, new DefaultConfigListener());
            }

        } catch (Exception e) {
            // Any parse failure is printed and swallowed, so configInfo keeps its default
            // instance.
            e.printStackTrace();
        }
    }

    public ArrayList<SkinConfig> getSkinInfos() {
        return configInfo.skinInfos;
    }

    public String getShareText() {
        return configInfo.share_text;
    }

    public String getShareTitle() {
        return configInfo.share_title;
    }

    public String getShareUrl() {
        return configInfo.share_url;
    }

    public void fetchConfig(final ConfigCallback callback) {
        ApiRequests.getConfig(new ConfigCallback() {
            @Override
            public void onConfigLoaded(String configJson, ConfigInfo outerConfigInfo) {
                // The raw JSON is stored first so that the next launch's constructor can rebuild
                // the same ConfigInfo.
                KeyValueStore.putString("config.a", configJson);

                configInfo = outerConfigInfo;

                // Runs after configInfo is replaced, so skin code that calls back into
                // getSkinInfos sees the new list.
                SkinManager.getInstance().applyConfigs(outerConfigInfo.skinInfos);

                // The caller's callback is optional here.
                if (callback != null) {
                    callback.onConfigLoaded(configJson, outerConfigInfo);
                }
            }
        });
    }

    class DefaultConfigListener implements ConfigCallback {

        @Override
        public void onConfigLoaded(String configJson, ConfigInfo outerConfigInfo) {
            // Only takes the parsed result, with no caching and no SkinManager update, because the
            // data came from the cache.
            configInfo = outerConfigInfo;
        }
    }

}
