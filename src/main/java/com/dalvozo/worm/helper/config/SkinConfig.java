/*
 * Describes one skin as Gson maps it from a "skins" entry, plus selection state kept in PrefHelper
 * under "skin_id". Only one id is stored, so selecting a skin replaces any earlier choice. -1
 * means no skin is selected. getImageCount counts the head, tail and food images and every body
 * and wreck image, which is exactly what SkinLoadUtil.preloadSkins requests for the skin.
 */
package com.dalvozo.worm.helper.config;

import com.dalvozo.worm.helper.pref.PrefHelper;

import java.util.ArrayList;

/**
 * 皮肤信息
 */

public class  SkinConfig {
  /**
   * 预览图
   */
  public String imgurl;
  /**
   * 头像
   */
  public String headimgurl;
  /**
   * 皮肤名称
   */
  public String name;
  /**
   * 皮肤值
   */
  public int cost;
  /**
   * 皮肤id
   */
  public int skin_id;
  /**
   * 蛇头
   */
  public String snake_head_img_url;
  /**
   * 蛇尾
   */
  public String snake_tail_img_url;
  /**
   * 魔法豆
   */
  public String snake_food_img_url;
  /**
   * 蛇尸体
   */
  public ArrayList<String> snake_wreck_img_urls = new ArrayList<>();
  /**
   * 蛇身体
   */
  public ArrayList<String> snake_body_img_urls = new ArrayList<>();
  /**
   * 蛇头锚点
   */
  public float snake_head_anchor_y_pos;
  /**
   * 是否展示,1 为展示，0为不展示
   */
  public int is_display = 0;
  /**
   * 是否需要过滤边缘
   */
  public int need_filter_edge = 0;

  /**
   * 出现权重概率百分比
   */
  public int use_probability=10;

  /**
   * 获取当前选中皮肤
   */
  public static int getSelectedSkinId() {
    // Returns -1 when no skin id has been stored.
    return PrefHelper.getInstance().getInt("skin_id", -1);
  }

  /**
   * 获取当前皮肤资源加载总数量
   */
  public int getImageCount() {
    // The 3 covers the head, tail and food images; with 4 body and 2 wreck URLs the count is 3 + 4
    // + 2 = 9.
    return 3 + snake_body_img_urls.size() + snake_wreck_img_urls.size();
  }

  /**
   * 当前皮肤是否能够显示
   */
  public boolean isDisplayed() {
    // Any value other than 1 counts as hidden, including the default 0.
    return is_display == 1;
  }

  /**
   * With nothing stored no skin is selected, as getSelectedSkinId's -1 says.
   */
  public boolean isSelected() {
    return PrefHelper.getInstance().getInt("skin_id", -1) == skin_id;
  }

  /**
   * Passing false writes -1 even when another skin is the stored one, clearing the selection
   * whichever skin it belongs to.
   */
  public void setSelected(boolean selected) {
    int skinId = -1;
    if (selected) {
      skinId = skin_id;
    }
    PrefHelper.getInstance().putInt("skin_id", skinId);
  }

}
