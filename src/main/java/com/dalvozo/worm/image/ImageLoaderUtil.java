/*
 * Routes image display through the Universal Image Loader singleton using three option sets. An
 * uncached set serves synchronous bitmap loads of drawable resources. A cached set with no
 * placeholders serves general images, and a cached set with default_img placeholders serves head
 * images. URLs passed to load and loadHeadImage first pass through toAssetUri.
 */
package com.dalvozo.worm.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalvozo.worm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImageLoaderUtil {

    private static DisplayImageOptions uncachedOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(false)
            .cacheInMemory(false)
            .build();

    /**
     * Held as a Builder, so each call to loadHeadImage builds fresh options from the same
     * settings.
     */
    private static DisplayImageOptions.Builder headOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_img)
            .showImageOnFail(R.drawable.default_img)
            .cacheOnDisk(true)
            .cacheInMemory(true);

    /**
     * Fetched when the class loads; the library requires the singleton to be initialised with a
     * configuration before displayImage or loadImageSync can work.
     */
    private static com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    // Turns file URLs pointing into the asset folder into the loader's assets scheme.
    private static String toAssetUri(String str) {
        // A missing URL stays null, which the loader shows as an empty URI.
        if (str == null) {
            return null;
        }
        String tmpStr;
        String url = str;

        if (str.startsWith("file:///android_asset/") == true) {
            tmpStr = str.replace("file:///android_asset/", "");
            url = ImageDownloader.Scheme.ASSETS.wrap(tmpStr);
        } else if (str.startsWith("file://android_asset/") == true) {
            tmpStr = str.replace("file://android_asset/", "");
            url = ImageDownloader.Scheme.ASSETS.wrap(tmpStr);
        }

        return url;
    }



    /**
     * Null placeholders mean that nothing is shown for an empty URI or a failed load.
     */
    private static DisplayImageOptions.Builder normalOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(null)
            .showImageOnFail(null)
            .cacheOnDisk(true)
            .cacheInMemory(true);

    public static void load(String str, ImageView view) {
        String url = toAssetUri(str);
        loader.displayImage(url, view, normalOptions.build());
    }

    public static Bitmap loadBitmap(int resId) {

        return loader.loadImageSync("drawable://"+resId, uncachedOptions);
    }

    public static void loadHeadImage(String str, ImageView view) {
        String url = toAssetUri(str);
        loader.displayImage(url, view, headOptions.build());
    }


}
