/*
 * Holds one body point: its owning snake, centre, heading and the four corners of the square that
 * setCorners builds around it.
 */
package com.dalvozo.worm.module.game.snake;

public class PointInfo {

    //meta id，标记此点属于哪一条蛇
    public SnakeInfo snakeInfo;

    //中点坐标
    public float posX;
    public float posY;

    //方向
    public float direction;

    //中点对应的四个角点坐标
    public float cornerX1;
    public float cornerY1;

    public float cornerX2;
    public float cornerY2;

    public float cornerX3;
    public float cornerY3;

    public float cornerX4;
    public float cornerY4;

    public void setCorners(float radius, float x, float y, float direction) {
        this.direction = direction;
        float r = (float) (1.5f * Math.PI + direction);

        // Corners lie radius·√2 from the centre, at 45° and 135° past direction + 1.5π, so radius
        // is half the side. With direction 0 they are (x+radius, y−radius), (x+radius, y+radius),
        // (x−radius, y+radius) and (x−radius, y−radius).
        float d = (float) (radius * Math.sqrt(2));

        float x1 = (float) (d * Math.cos((float) (r + 0.25f * Math.PI)));
        float y1 = (float) (d * Math.sin((float) (r + 0.25f * Math.PI)));

        float x2 = (float) (d * Math.cos((float) (r + 0.75f * Math.PI)));
        float y2 = (float) (d * Math.sin((float) (r + 0.75f * Math.PI)));

        cornerX1 = x + x1;
        cornerY1 = y + y1;

        cornerX2 = x + x2;
        cornerY2 = y + y2;

        cornerX3 = x - x1;
        cornerY3 = y - y1;

        cornerX4 = x - x2;
        cornerY4 = y - y2;
    }
}
