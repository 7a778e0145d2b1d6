package com.dalvozo.worm.util;

import android.content.Context;

public class DensityUtils {

    /**
     * Pixels for a size in dp, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
