/*
 * Angle helpers for 2D vectors, plus a pixel-to-GL x conversion that uses the screen width
 * captured when the class loads and the public cellWidth field.
 */
package com.dalvozo.worm.module.game.util;

/**
 * 数学工具类
 */

public class MathUtil {

    private static final int screenHeight=DisplayUtil.getScreenHeight();
    private static final  int screenWidth=DisplayUtil.getScreenWidth();
    public static float cellWidth;
    public static float cellHeight;
    public static float cellSize;
    /**
     * 求夹角
     */
    public static float angleBetween(float x1,float y1,float x2,float y2){
        float len1 = (float)Math.sqrt(x1 * x1 + y1 * y1);
        float len2 = (float)Math.sqrt(x2 * x2 + y2 * y2);
        float dot = x1 * x2 + y1 * y2;
        // A zero-length vector makes this 0/0, which is NaN, so acos returns NaN.
        float a = dot / (len1 * len2);
        return (float)Math.acos(a); // 0..PI
    }
    /**
     * x轴正轴 逆时针旋转到这个点的角度  从0到2 * PI 逆时针
     */
    public static float angleOf(float x,float y){
        float angle=angleBetween(x,y,1,0);
        // acos only yields 0..PI, so points below the x-axis are mirrored. For (0,-1),
        // angleBetween gives PI/2, and 2*PI - PI/2 = 3*PI/2.
        if (y<0){
            angle=(float)(Math.PI*2-angle);
        }
        return angle;
    }


    /**
     * 把屏幕的物理像素x坐标 转化为投影坐标系的x坐标
     */
    public static float pixelToGlX(float x) {
        // Maps 0..screenWidth to 0..2*cellWidth with no offset, so x = screenWidth/2 gives
        // cellWidth.
        return (x / screenWidth) * 2 * cellWidth;
    }

}
