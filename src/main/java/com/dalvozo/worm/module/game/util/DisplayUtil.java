/*
 * Converts dp to pixels using the density read once when the class loads. It also returns the
 * default display's width and height, fetched on first request and cached.
 */
package com.dalvozo.worm.module.game.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.dalvozo.worm.base.SkApplication;

/**
 * 显示相关工具类
 */

public class DisplayUtil {

    private static float density= SkApplication.getInstance().getResources().getDisplayMetrics().density;
    private static int cachedWidth;
    private static int cachedHeight;

    public static int dpToPx(float v) {
        // Adding 0.5 before the int cast rounds to the nearest value for positive input: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (v*density+0.5f);
    }

    public static int getScreenHeight() {
        // Zero means not yet fetched. Once a non-zero size is stored, it is returned from then on,
        // even if the display size changes.
        if (cachedHeight!=0){
            return cachedHeight;
        }
        Display display=((WindowManager) (SkApplication.getInstance().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        Point point=new Point();
        display.getSize(point);
        cachedHeight=point.y;
        return cachedHeight;
    }

    public static int getScreenWidth() {
        if(cachedWidth!=0){
            return cachedWidth;
        }
        Display display=((WindowManager) (SkApplication.getInstance().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        Point point=new Point();
        display.getSize(point);
        cachedWidth=point.x;
        return cachedWidth;
    }
}
