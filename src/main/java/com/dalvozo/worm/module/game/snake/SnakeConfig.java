/*
 * Holds game-wide tuning values in mutable static fields. The dp-based sizes are converted to
 * pixels for the current display when the class loads. Two methods return a fixed level count and
 * a fixed score factor.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.module.game.util.DisplayUtil;

public class SnakeConfig {
    public static int bodyWidth = DisplayUtil.dpToPx(9.0f);
    public static int startLength = 12;
    public static float gridScaleX = 4.0f;
    public static float gridScaleY = 4.0f;
    /**
     * The map width is derived from the screen height and the map height from the screen width,
     * each scaled by four.
     */
    public static int mapWidth = (int) (DisplayUtil.getScreenHeight() * gridScaleX);
    public static int mapHeight = (int) (DisplayUtil.getScreenWidth() * gridScaleY);
    public static int foodSize = DisplayUtil.dpToPx(25.0f);
    public static int pushDistance = 5;
    public static float speedScale = 1.0f;
    public static final int paddingPx = DisplayUtil.dpToPx(3.0f);

    public static int getLevelCount() {
        return 5;
    }

    public static int getScoreFactor() {
        return 6;
    }
}
