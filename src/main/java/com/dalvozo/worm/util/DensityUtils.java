package com.dalvozo.worm.util;

import android.content.Context;

import com.dalvozo.worm.module.game.util.DisplayUtil;

/**
 * Pixels for sizes in dp, at the app's display density.
 */
public class DensityUtils {

    /**
     * Rounding and density are those of DisplayUtil.dpToPx for the same dp.
     */
    public static int dpToPx(Context context, float dp) {
        return DisplayUtil.dpToPx(dp);
    }
}
