/*
 * Preloads every image of a list of skins into the Universal Image Loader disk cache and reports
 * each image to a LoadCallback. preloadSkins walks each skin in the order head, body, tail, food,
 * wreck. Each URL goes through loadUrlWithRetry, which rewrites android_asset file URLs to the
 * loader's assets scheme. It reports success at once for empty or already cached URLs and
 * otherwise downloads, retrying while the network is available. Each image yields one onSuccess or
 * onFail, except a cancelled load, which reports nothing, so getTotalImageCount tells how many
 * reports to expect. getBitmapByUrl and getDiskCachePath later read the same disk cache.
 */
package com.dalvozo.worm.helper.config;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.dalvozo.worm.util.NetworkHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 皮肤图片加载工具
 */

public class SkinLoadUtil {

  private static ImageLoader imageLoader = ImageLoader.getInstance();

  public interface LoadCallback {
    void onSuccess();

    void onFail();
  }

  /**
   * Failure counts keyed by the URI the loader reports. preloadSkins clears the map, and all skins
   * of one run share it, so a URL used by two skins shares one count.
   */
  private HashMap<String, Integer> retryCounts = new HashMap<>();

  /**
   * 获取皮肤图片数量
   */
  public int getTotalImageCount(ArrayList<SkinConfig> skinConfigs) {
    // Sums SkinConfig.getImageCount over the list, e.g. two skins of 9 and 5 images give 14.
    int totalImageCount = 0;
    for (int i = 0; i < skinConfigs.size(); i++) {
      SkinConfig skinConfig = skinConfigs.get(i);
      totalImageCount += skinConfig.getImageCount();
    }
    return totalImageCount;
  }

  /**
   * 预加载图片资源
   */
  public void preloadSkins(ArrayList<SkinConfig> skinList, LoadCallback callback) {
    // Clearing the counts first lets a new run retry every URL from zero.
    retryCounts.clear();
    final int listSize = skinList.size();
    for (int i = 0; i < listSize; i++) {
      SkinConfig skinConfig = skinList.get(i);
      loadUrl(skinConfig.snake_head_img_url, callback);
      loadUrls(skinConfig.snake_body_img_urls, callback);
      loadUrl(skinConfig.snake_tail_img_url, callback);
      loadUrl(skinConfig.snake_food_img_url, callback);
      loadUrls(skinConfig.snake_wreck_img_urls, callback);
    }
  }

  /**
   * Images are cached on disk only, not in memory, which is why isCached and getDiskCachePath look
   * only at the disk cache.
   */
  private static DisplayImageOptions displayOptions =
      new DisplayImageOptions.Builder().showImageForEmptyUri(null)
          .showImageOnFail(null)
          .cacheOnDisk(true)
          .cacheInMemory(false)
          .build();

  private void loadUrls(ArrayList<String> urls, LoadCallback callback) {
    for (String url : urls) {
      loadUrl(url, callback);
    }
  }

  private void loadUrl(String url, LoadCallback callback) {
    // A retry limit of 3 allows one first attempt plus up to three retries per URL.
    loadUrlWithRetry(url, 3, callback);
  }

  /**
   * 加载单张图片,自回调栈
   *
   * @param url 图片地址
   */
  private void loadUrlWithRetry(String url, final int retryCount,
      final LoadCallback callback) {
    if (!TextUtils.isEmpty(url)) {
      //统一下协议头,兼容本地配置
      String tmpURL = url;
      if (tmpURL.startsWith("file:///android_asset/")) {
        String assetPath = tmpURL.replace("file:///android_asset/", "");
        url = ImageDownloader.Scheme.ASSETS.wrap(assetPath);
      } else if (tmpURL.startsWith("file://android_asset/")) {
        String assetPath = tmpURL.replace("file://android_asset/", "");
        url = ImageDownloader.Scheme.ASSETS.wrap(assetPath);
      }
    }
    //地址为空或已缓存时直接视为成功
    if (TextUtils.isEmpty(url) || isCached(url)) {
      callback.onSuccess();
    } else {
      imageLoader.loadImage(url, displayOptions, new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
          // With no network the failure is reported at once without retrying.
          if (NetworkHelper.isNetworkAvailable()) {
            if (!retryCounts.containsKey(imageUri)) {
              retryCounts.put(imageUri, 0);
            }
            // Trace with retryCount 3: failures 1 to 3 store 1, 2 and 3 and reload; the fourth
            // failure gives 4 > 3 and calls onFail.
            int retry = retryCounts.get(imageUri) + 1;
            if (retry > retryCount) {
              callback.onFail();
            } else {
              retryCounts.put(imageUri, retry);
              // The reload re-enters this method, so a URL cached in the meantime reports success
              // without downloading.
              loadUrlWithRetry(imageUri, retryCount, callback);
            }
          } else {
            callback.onFail();
          }
        }

        @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          callback.onSuccess();
        }

        @Override public void onLoadingCancelled(String imageUri, View view) {

        }
      });
    }
  }

  /**
   * 图片是否已被下载
   *
   * @param url url
   */
  private static boolean isCached(String url) {
    // The disk cache may hand back a File object for a URL it never saved, so the file's existence
    // is checked as well.
    File f = imageLoader.getDiskCache().get(url);
    if (f != null) {
      return f.exists();
    } else {
      return false;
    }
  }

  /**
   * 从磁盘缓存同步获取图片bitmap(未缓存时返回null)
   */
  public static Bitmap getBitmapByUrl(String url) {
    // Returns null without loading anything when the URL is not yet on disk.
    String imgPath = getDiskCachePath(url);
    if (TextUtils.isEmpty(imgPath)) {
      return null;
    }
    // Loads synchronously on the calling thread from the cached file path, not from the network.
    return imageLoader.loadImageSync("file://" + imgPath);
  }

  public static String getDiskCachePath(String url) {
    File imageFile = imageLoader.getDiskCache().get(url);
    if (imageFile != null && imageFile.exists()) {
      return imageFile.getAbsolutePath();
    }
    return null;
  }

}
