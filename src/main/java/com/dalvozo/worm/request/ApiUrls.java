/*
 * Holds the server endpoint URLs as constants, each built by appending a path to BASE_URL.
 * BASE_URL comes from a system property, with a fixed default address when the property is
 * missing. ApiRequests and HttpHelper read these constants, so changing BASE_URL moves every
 * endpoint together.
 */
package com.dalvozo.worm.request;

import com.dalvozo.worm.util.AppInfo;

/**
 * 请求的URL字符串
 */
public class ApiUrls {
    public static final String BASE_URL;

    static {
        AppInfo.isDebuggable();
        // The static block comes before the URL fields, and Java initializes statics in textual
        // order. If it were moved below them, they would concatenate a null BASE_URL.
        BASE_URL = System.getProperty("worm.base.url", "http://game-server.example/RWormV2/");
    }

    /** 动态绑定接口 */
    public static final String BIND_URL = BASE_URL + "login_api/bind";
    /** 游客登陆 */
    public static final String VISITOR_LOGIN_URL = BASE_URL + "login_api/visitor_login/index.php";
    /** 动态登出接口 */
    public static final String LOGOUT_URL = BASE_URL + "login_api/logout";
    /** QQ登陆 */
    public static final String QQ_LOGIN_URL = BASE_URL + "login_api/qq_login";
    /** 微信登陆 */
    public static final String WECHAT_LOGIN_URL = BASE_URL + "login_api/wechat_login/index.php";

    /** 获取系统信息 */
    public static final String MAIL_LIST_URL = BASE_URL + "inbox_api/get_mail_list/index.php";
    /** 使标签已读 */
    public static final String MARK_READ_URL = BASE_URL + "inbox_api/mark_read";
    /** 领取系统激励 */
    public static final String GET_REWARD_URL = BASE_URL + "inbox_api/get_reward";

    /** 获取游戏管理设置 */
    public static final String PLUGIN_URL = BASE_URL + "plugin_api/get_plugin/index.php";

    /** 游戏获取分享信息 */
    public static final String SHARE_INFO_URL = BASE_URL + "share_api/get_share_info/index.php";
    /** 更新分享次数 */
    public static final String UPDATE_PLAY_URL = BASE_URL + "share_api/update_play";

    /** 购买皮肤 */
    public static final String BUY_SKIN_URL = BASE_URL + "skin_api/buy_skin";
    /**
     * Endpoint used by UserSkinManager.refreshSkins to get the owned skin ids.
     */
    public static final String USER_SKIN_URL = BASE_URL + "skin_api/get_user_skin/index.php";

    /** 更新分数排行榜 */
    public static final String UPDATE_SCORE_URL = BASE_URL + "top_list_v2/update_score/index.asp";

    public static final String USER_INFO_URL = BASE_URL + "user_api/get_user_info/index.php";

    public static final String UPDATE_USER_INFO_URL = BASE_URL
            + "user_api/update_user_info/index.php";

    /**
     * Used by ApiRequests.getCoin, which sends act_id.
     */
    public static final String COIN_URL = BASE_URL + "activity_api/get_coin/index.php";
    /** 最新活动 */
    public static final String LATEST_ACTIVITY_URL = BASE_URL + "activity_api/get_latest_activity/index.php";

    /** 屏蔽词信息 */
    public static final String BAN_WORD_URL = BASE_URL + "config/get_ban_word_info/index.php";
    public static final String BEST_TODAY_URL = BASE_URL + "top_list_v2/get_best_today/index.asp";

    /**
     * ConfigManager.fetchConfig fetches from here and caches the body under "config.a".
     */
    public static final String CONFIG_URL = BASE_URL + "config/config_v3_android/index.php";
    /**
     * RankManager.fetchRank reads the leaderboard from here and caches it under "rank.a".
     */
    public static final String TOP_LIST_URL = BASE_URL + "top_list_v2/get_top_list/index.asp";

    public static final String SHARE_QR_CODE_URL = BASE_URL + "config/get_share_qr_code_url/index.php";
    public static final String UPLOAD_TOKEN_URL = BASE_URL + "config/get_upload_token/index.php";
}
