/*
 * Static wrappers for the game's server endpoints. Each method builds a string-to-string parameter
 * map, picks a URL from ApiUrls and wraps the caller's callback in the matching response handler.
 * It then hands all three to HttpHelper.post, which adds the common device and login parameters
 * and sends the request asynchronously. Parsing the response and calling the callback are left to
 * the handler, so these methods return before any result arrives.
 */
package com.dalvozo.worm.request;

import android.text.TextUtils;

import com.dalvozo.worm.helper.config.ConfigHandler;
import com.dalvozo.worm.helper.config.ConfigHandler.ConfigCallback;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.net.handler.ActivityPlanningHandler;
import com.dalvozo.worm.module.net.handler.CoinRewardHandler;
import com.dalvozo.worm.module.net.handler.LoginHandler;
import com.dalvozo.worm.module.net.handler.RankHandler;
import com.dalvozo.worm.module.net.handler.RankHandler.RankCallback;
import com.dalvozo.worm.module.net.handler.RankInfoHandler;
import com.dalvozo.worm.module.net.handler.ShareInfoHandler;
import com.dalvozo.worm.module.net.handler.ShareInfoHandler.ShareInfoCallback;
import com.dalvozo.worm.module.net.handler.SimpleSuccessHandler;
import com.dalvozo.worm.module.net.handler.SkinHandler;
import com.dalvozo.worm.module.net.handler.SkinHandler.SkinCallback;
import com.dalvozo.worm.module.net.handler.UploadScoreHandler;

import java.util.HashMap;

/**
 * 网络请求接口
 */
public class ApiRequests {

    /**
     * 购买皮肤
     * 
     * @param skin_id
     * @param callback
     */
    public static void buySkin(int skin_id, final SimpleSuccessHandler.Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as its decimal string, for example 12 becomes "12".
        params.put("skin_id", "" + skin_id);

        HttpHelper.post(ApiUrls.BUY_SKIN_URL, params, new SimpleSuccessHandler(callback));
    }

    public static void getCoin(int customId, final CoinRewardHandler.Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The caller's customId is sent under the key act_id.
        params.put("act_id", String.valueOf(customId));

        HttpHelper.post(ApiUrls.COIN_URL, params, new CoinRewardHandler(callback));
    }

    public static void getLatestActivity(final ActivityPlanningHandler.Callback callback) {
        // A fresh map is passed even without request parameters, because HttpHelper adds its
        // common keys to that map.
        HttpHelper.post(ApiUrls.LATEST_ACTIVITY_URL, new HashMap<String, String>(),
                new ActivityPlanningHandler(callback));
    }

    /**
     * 获取配置
     * 
     * @param callback
     */
    public static void getConfig(final ConfigCallback callback) {

        HttpHelper.post(ApiUrls.CONFIG_URL, new HashMap<String, String>(), new ConfigHandler(
                callback));
    }

    /**
     * Takes a ready-built handler, so the caller chooses how the top-list response is parsed.
     */
    public static void getTopList(final RankInfoHandler callback) {
        HttpHelper.post(ApiUrls.TOP_LIST_URL, new HashMap<String, String>(), callback);
    }

    public static void getUploadToken(String fileName, String fileType, String bucket,
            final LoginHandler.LoginCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bucket", bucket);
        HttpHelper.post(ApiUrls.UPLOAD_TOKEN_URL, params, new LoginHandler(callback));
    }

    /**
     * 游戏获取分享信息
     * 
     * @param shareInfoCallback
     */
    public static void getShareInfo(String shareCode, final ShareInfoCallback shareInfoCallback) {

        HashMap<String, String> params = new HashMap<>();

        // A null or empty code omits share_code entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(shareCode)) {
            params.put("share_code", shareCode);
        }

        HttpHelper.post(ApiUrls.SHARE_INFO_URL, params, new ShareInfoHandler(shareInfoCallback));
    }

    public static void getUserSkins(final SkinCallback skinCallback) {
        HttpHelper.post(ApiUrls.USER_SKIN_URL, new HashMap<String, String>(), new SkinHandler(
                skinCallback));
    }

    /**
     * @param callback
     */
    public static void getBestToday(final RankCallback callback) {
        HttpHelper.post(ApiUrls.BEST_TODAY_URL, new HashMap<String, String>(), new RankHandler(
                callback));
    }

    public static void updateScore(int kill, int length, int mode,
            final UploadScoreHandler callback) {
        // Reads the nickname from the current user info for the name field.
        String name = LoginHelper.getUserInfo().nickname;

        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("kill", "" + kill);
        params.put("length", "" + length);
        /** 游戏模式：2以外都按1处理 */
        String gameMode = "" + ((mode == 2) ? 2 : 1);
        params.put("game_mode", gameMode);
        // String concatenation turns a null avatar into the text "null" instead of leaving the
        // field out.
        params.put("avatarURL", "" + LoginHelper.getAvatar());

        HttpHelper.post(ApiUrls.UPDATE_SCORE_URL, params, callback);
    }
}
