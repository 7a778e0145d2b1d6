/*
 * Turns a centre and a size into the two triangles of a quad and writes them into a flat float
 * array. Both helpers multiply every x and y by the shared SnakeConfig.speedScale after the centre
 * has been added, so the centre is scaled about the origin along with the corners. z is copied
 * unchanged into all six vertices. The sector helper rotates the quad by the given angle, and the
 * rect helper keeps it axis-aligned.
 */
package com.dalvozo.worm.module.game.snake;

/**
 * Static helpers that write two triangles (six vertices of x, y, z, so 18 floats) into a caller's
 * array starting at dstPos; the caller must leave 18 free slots.
 */
public class BaseVertexInfo {
    private static float[] vertices = new float[18];

    //获取扇形的顶点
    public static void getSectorVertices(float[] dstArray, int dstPos, float cx, float cy, float px, float py, float angle, float z) {
        float scale = SnakeConfig.speedScale;

        //方向旋转1.5π
        angle = (float) (angle + 1.5f * Math.PI);

        //扇形的两条半径所占的角度
        float rAngle = (float) Math.atan(py / px);
        float rr = (float) Math.sqrt(px * px + py * py);

        //计算四个角点的坐标
        float x1 = (float) (rr * Math.cos(angle + rAngle));
        float y1 = (float) (rr * Math.sin(angle + rAngle));

        float x2 = (float) (rr * Math.cos((float) (Math.PI - rAngle + angle)));
        float y2 = (float) (rr * Math.sin((float) (Math.PI - rAngle + angle)));

        // Corners 3 and 4 are taken before x1..y2 are shifted, because they mirror the same
        // offsets through the centre.
        float x3 = cx - x1;
        float y3 = cy - y1;
        float x4 = cx - x2;
        float y4 = cy - y2;

        x1 = cx + x1;
        y1 = cy + y1;
        x2 = cx + x2;
        y2 = cy + y2;

        x1 *= scale;
        y1 *= scale;
        x2 *= scale;
        y2 *= scale;

        x3 *= scale;
        y3 *= scale;
        x4 *= scale;
        y4 *= scale;

        //三角形1
        dstArray[dstPos++] = x2;
        dstArray[dstPos++] = y2;
        dstArray[dstPos++] = z;

        dstArray[dstPos++] = x3;
        dstArray[dstPos++] = y3;
        dstArray[dstPos++] = z;

        dstArray[dstPos++] = x4;
        dstArray[dstPos++] = y4;
        dstArray[dstPos++] = z;

        //三角形2
        dstArray[dstPos++] = x4;
        dstArray[dstPos++] = y4;
        dstArray[dstPos++] = z;

        dstArray[dstPos++] = x1;
        dstArray[dstPos++] = y1;
        dstArray[dstPos++] = z;

        dstArray[dstPos++] = x2;
        dstArray[dstPos++] = y2;
        dstArray[dstPos++] = z;
    }

    //获取矩形的顶点
    public static void getRectVertices(float[] dstArray, int dstPos, float cx, float cy, float width, float height, float z) {
        // width and height are full sizes, so halving gives the offsets from the centre: cx=0,
        // cy=0, width=2, height=4 and scale 1 give x from −1 to 1 and y from −2 to 2.
        width /= 2f;
        height /= 2f;

        float scale = SnakeConfig.speedScale;

        float x1 = (cx - width) * scale;
        float x2 = (cx + width) * scale;
        float y1 = (cy + height) * scale;
        float y2 = (cy - height) * scale;

        //三角形1
        dstArray[dstPos++] = x1;
        dstArray[dstPos++] = y1;
        dstArray[dstPos++] = z;

        dstArray[dstPos++] = x1;
        dstArray[dstPos++] = y2;
        dstArray[dstPos++] = z;

        dstArray[dstPos++] = x2;
        dstArray[dstPos++] = y2;
        dstArray[dstPos++] = z;

        //三角形2
        dstArray[dstPos++] = x2;
        dstArray[dstPos++] = y2;
        dstArray[dstPos++] = z;

        dstArray[dstPos++] = x2;
        dstArray[dstPos++] = y1;
        dstArray[dstPos++] = z;

        dstArray[dstPos++] = x1;
        dstArray[dstPos++] = y1;
        dstArray[dstPos++] = z;
    }
}
