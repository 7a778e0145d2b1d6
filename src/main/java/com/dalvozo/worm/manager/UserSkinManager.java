/*
 * Tracks the skin ids the player owns as a singleton. The ids are cached in a per-uid
 * JsonFileStore file and reloaded from it when the instance is built. Server responses and
 * purchases update the in-memory list. Owned ids are joined with ConfigManager's skin configs to
 * produce SkinConfig lists. Only refreshSkins and makeUserSkinJsonString write the file.
 * addOwnedSkin, buySkin's immediate add and replaceOwnedSkins change memory only.
 */
package com.dalvozo.worm.manager;

import com.dalvozo.worm.base.JsonFileStore;
import com.dalvozo.worm.request.ApiRequests;
import com.dalvozo.worm.helper.config.SkinConfig;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.net.handler.SimpleSuccessHandler;
import com.dalvozo.worm.module.net.handler.SkinHandler;
import com.dalvozo.worm.module.net.handler.SkinHandler.SkinCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家拥有的皮肤列表
 */
public class UserSkinManager extends JsonFileStore {
    private static UserSkinManager instance;

    /**
     * 玩家拥有的皮肤id列表
     */
    private ArrayList<Integer> ownedSkinIds = new ArrayList<>();

    private UserSkinManager() {
        loadCachedSkins();
    }

    /**
     * After a reset, the next getInstance builds a new manager, which reloads from the file path
     * of the uid current at that time.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static UserSkinManager getInstance() {
        if (instance == null) {
            instance = new UserSkinManager();
        }
        return instance;
    }

    /**
     * 本地缓存的用户皮肤信息文件，根据用户id
     */
    @Override
    public String getFilePath() {
        // For example, uid "42" gives "user42/skin.a", so each uid keeps its own cache.
        StringBuilder sB = new StringBuilder();
        sB.append("user");
        sB.append(LoginHelper.getOrCreateUid());
        sB.append("/skin.a");

        return sB.toString();
    }

    /**
     * 把皮肤id添加到拥有列表中
     * 
     * @param skin_id 皮肤id
     */
    public void addOwnedSkin(int skin_id) {
        // Ignores ids already present, so repeated calls keep one entry per id.
        if (!ownedSkinIds.contains(skin_id)) {
            ownedSkinIds.add(skin_id);
        }
    }
    
    public void buySkin(final SkinConfig skin, final SimpleSuccessHandler.Callback callback) {
        ApiRequests.buySkin(skin.skin_id, new SimpleSuccessHandler.Callback() {
            @Override
            public void onSuccess() {
                // Added right away so getOwnedSkinConfigs includes the purchase before the
                // following refreshSkins replaces the whole list with the server's.
                ownedSkinIds.add(skin.skin_id);

                if (callback != null) {
                    callback.onSuccess();
                }

                // 刷新皮肤列表
                refreshSkins(null);
            }
        });
    }

    public void refreshSkins(final SkinListCallback callback) {
        ApiRequests.getUserSkins(new SkinCallback() {
            @Override
            public void onSkins(String skinJsonString, ArrayList<Integer> outerSkinListInt) {
                saveJson(skinJsonString);

                // The server list replaces the local list entirely instead of merging with it.
                ownedSkinIds.clear();
                ownedSkinIds.addAll(outerSkinListInt);

                // 转换成config，并调用callback
                if (callback != null) {
                    callback.onSkinsLoaded(getOwnedSkinConfigs());
                }

            }
        });
    }

    /**
     * Output follows the order of owned ids. Ids with no matching config are skipped. For example,
     * owned [3, 7] with configs for 5 and 7 gives only the config for 7.
     */
    public ArrayList<SkinConfig> getOwnedSkinConfigs() {
        ArrayList<SkinConfig> ownedSkinConfigs = new ArrayList<>();

        ArrayList<SkinConfig> skinConfigs = ConfigManager.getInstance().getSkinInfos();

        for (Integer skin_id : ownedSkinIds) {
            for (SkinConfig config : skinConfigs) {
                if (config.skin_id == skin_id) {
                    ownedSkinConfigs.add(config);
                    break;
                }
            }
        }
        return ownedSkinConfigs;
    }

    /**
     * 返回用户的皮肤列表json对象
     */
    public JsonObject getUserSkinJson() {
        return readJson();
    }

    /**
     * 根据本地缓存的json，给皮肤列表赋值
     */
    public void loadCachedSkins() {
        SkinHandler.dispatchSkins(readJson(), new SkinCallback() {

            @Override
            public void onSkins(String skinJsonString, ArrayList<Integer> outerSkinList) {
                ownedSkinIds.clear();
                ownedSkinIds.addAll(outerSkinList);
            }
        });
    }

    /**
     * 配置的皮肤中是否有这个皮肤图片
     * 
     * @param imageUrl 皮肤图片
     */
    public boolean hasSkinByImage(final String imageUrl) {
        // Searches every configured skin, not only owned ones, and returns on the first headimgurl
        // match.
        ArrayList<SkinConfig> skinConfigs = ConfigManager.getInstance().getSkinInfos();
        for (SkinConfig config : skinConfigs) {
            if (config.headimgurl.equals(imageUrl)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 组建皮肤列表json字符串，并保存到本地
     */
    public String makeUserSkinJsonString() {

        // For example, owned ids [1, 4] produce {  "data":{"skin":[1,4]}  }, which is written to
        // the file and returned.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(ownedSkinIds);

        StringBuilder sB = new StringBuilder();
        sB.append("{  \"data\":{\"skin\":");
        sB.append(jsonStr);
        sB.append("}  }");
        
        String ret = sB.toString();

        saveJson(ret);

        return ret;
    }

    public interface SkinListCallback {
        /**
         * @param skinConfigs 皮肤列表
         */
        void onSkinsLoaded(ArrayList<SkinConfig> skinConfigs);
    }

    /**
     * Changes memory only. The cached file stays as it was until saveJson runs again.
     */
    public void replaceOwnedSkins(List<Integer> newSkinList){
        ownedSkinIds.clear();
        ownedSkinIds.addAll(newSkinList);
    }
}
