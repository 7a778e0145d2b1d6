/*
 * Turns the config JSON into a ConfigInfo and hands it to a ConfigCallback. A network success goes
 * straight to parseConfig. A network error first reads a config file bundled in the app's assets
 * and then parses that instead. parseConfig maps the "data" object with Gson and rebuilds each
 * skin's two image URL lists, dropping empty entries. It then reads the share channel flags one
 * key at a time and calls onConfigLoaded with the full JSON text and the result.
 */
package com.dalvozo.worm.helper.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.module.net.handler.BaseResponseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ConfigHandler extends BaseResponseHandler {

  /**
   * Receives the parsed result from both the network path and the bundled-asset path.
   */
  ConfigCallback callback;

  public ConfigHandler(ConfigCallback callback) {
    this.callback = callback;
  }

  @Override public void onSuccess(JsonObject obj) {
    parseConfig(obj, callback);
  }

  @Override public void onError(String str, @Nullable JsonObject errorData) {
    //读取本地
    // If the asset cannot be read, this empty skin list is parsed instead, so parseConfig still
    // receives a "data" object.
    String itemString = "{ \"data\":{ \"skins\":[] } }";
    // The asset's bytes replace the fallback string only if opening and reading both succeed; on
    // IOException the empty skin list above is parsed instead.
    try {
      InputStream is =
          SkApplication.getInstance().getAssets().open("configDefault/xing_config_v3_android_index.txt");
      // The buffer is sized from available() and filled with a single read call.
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      itemString = new String(buffer, "utf-8");
    } catch (IOException e) {
      e.printStackTrace();
    }
    JsonParser jsonParser = new JsonParser();
    // The text must be a JSON object, otherwise getAsJsonObject throws before parseConfig runs.
    JsonObject obj = jsonParser.parse(itemString).getAsJsonObject();
    parseConfig(obj, callback);
  }

  /**
   * json转换并调用回调
   */
  public static void parseConfig(JsonObject json, ConfigCallback callback) {
    // Expects a "data" object holding a "skins" array, and each skin entry must hold both
    // "snake_body_img_urls" and "snake_wreck_img_urls" arrays.
    JsonObject obj = json.get("data").getAsJsonObject();
    //映射出数据
    ConfigInfo configInfo = new Gson().fromJson(obj, ConfigInfo.class);
    ArrayList<SkinConfig> infos = new ArrayList<>();
    for (JsonElement je : obj.get("skins").getAsJsonArray()) {
      // Each skin is mapped once by Gson, then its two URL lists are replaced by filtered copies,
      // so ["a.png", "", "b.png"] becomes ["a.png", "b.png"].
      SkinConfig skinInfo = new Gson().fromJson(je, SkinConfig.class);
      JsonArray tmpArray = je.getAsJsonObject().get("snake_body_img_urls").getAsJsonArray();
      ArrayList<String> snake_body_imgs = new ArrayList<>();
      for (JsonElement jsonElement : tmpArray) {
        String imgUrl = jsonElement.getAsString();
        if (TextUtils.isEmpty(imgUrl)) {
          continue;
        }
        snake_body_imgs.add(imgUrl);
      }
      tmpArray = je.getAsJsonObject().get("snake_wreck_img_urls").getAsJsonArray();
      ArrayList<String> snake_wreck_imgs = new ArrayList<>();
      for (JsonElement jsonElement : tmpArray) {
        String imgUrl = jsonElement.getAsString();
        if (TextUtils.isEmpty(imgUrl)) {
          continue;
        }
        snake_wreck_imgs.add(imgUrl);
      }
      skinInfo.snake_body_img_urls = snake_body_imgs;
      skinInfo.snake_wreck_img_urls = snake_wreck_imgs;
      infos.add(skinInfo);
    }
    //真实数据加载进入
    configInfo.skinInfos = infos;

    //分享渠道部分解析
    ConfigInfo.ShareChannelConfig shareChannel = new ConfigInfo.ShareChannelConfig();

    // A missing "share_channel_config" makes get return null and throw, which the outer catch
    // absorbs, so all five flags stay at 1.
    try {
      JsonObject shareChannelJson = obj.get("share_channel_config").getAsJsonObject();
      //渐进式解析数据
      try {
        shareChannel.wechatFriend = shareChannelJson.get("wechat_friend").getAsInt();
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        shareChannel.wechatCircle = shareChannelJson.get("wechat_circle").getAsInt();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      try {
        shareChannel.qqCircle = shareChannelJson.get("qq_circle").getAsInt();
      } catch (Exception e2) {
        e2.printStackTrace();
      }
      try {
        shareChannel.qqFriend = shareChannelJson.get("qq_friend").getAsInt();
      } catch (Exception e3) {
        e3.printStackTrace();
      }
      try {
        shareChannel.weibo = shareChannelJson.get("weibo").getAsInt();
      } catch (Exception e4) {
        e4.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    configInfo.shareChannel = shareChannel;
    // The content passed on is the whole input, including the "data" wrapper, not just the mapped
    // part.
    callback.onConfigLoaded(json.toString(), configInfo);
  }

  public interface ConfigCallback {
    void onConfigLoaded(String content, ConfigInfo config);
  }
}
