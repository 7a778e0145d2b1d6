package com.dalvozo.worm.module.game.util;

import android.graphics.Bitmap;

import com.dalvozo.worm.image.ImageLoaderUtil;

/**
 * 资源转化类
 */

public class ResUtil {

    public static Bitmap getBitmapFromRes(int resId) {
        // Loading is handled entirely by ImageLoaderUtil.
        return ImageLoaderUtil.loadBitmap(resId);
    }
}
