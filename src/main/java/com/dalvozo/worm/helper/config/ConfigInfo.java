/*
 * Holds app configuration: share link, text, logo and title with built-in defaults, the list of
 * skins, and per-channel share switches. ConfigHandler.parseConfig builds it with Gson, which
 * overwrites only the share fields present in the JSON. parseConfig then sets skinInfos and
 * shareChannel itself. The channel switches default to 1, and a switch keeps 1 whenever its key is
 * missing from the config.
 */
package com.dalvozo.worm.helper.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigInfo {
  /**
   * 分享链接
   */
  public String share_url = "http://worm-share.example/RWormV2/?dlzU8V";
  /**
   * 分享语
   */
  public String share_text = "Greedy Worm Competition, the new play, waiting for you to challenge!";
  /**
   * logo地址
   */
  public String share_logo_url = "http://worm-share.example/RWormV2/config/config_v3_android/configImgs/snake_logo.png";
  /**
   * 分享标题
   */
  public String share_title = "super fun game, Greedy Worm Competition!";
  /**
   * 皮肤信息
   */
  public ArrayList<SkinConfig> skinInfos = new ArrayList<>();
  /**
   * 分享渠道
   */
  public ShareChannelConfig shareChannel = new ShareChannelConfig();

  /**
   * 分享渠道控制
   */
  public static class ShareChannelConfig{
    /**
     * 分享到微信
     */
    @SerializedName("wechat_friend")
    public int wechatFriend = 1;
    /**
     * 分享到朋友圈
     */
    @SerializedName("wechat_circle")
    public int wechatCircle = 1;
    /**
     * 分享到qq
     */
    @SerializedName("qq_friend")
    public int qqFriend = 1;
    /**
     * 分享到qq空间
     */
    @SerializedName("qq_circle")
    public int qqCircle = 1;
    /**
     * 分享到微博
     */
    @SerializedName("weibo")
    public int weibo = 1;

  }
}
