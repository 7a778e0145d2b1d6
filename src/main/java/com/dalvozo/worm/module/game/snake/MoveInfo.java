/*
 * Turns a heading toward a target angle by at most per_frame_rad per advance call, then converts a
 * movement radius along the new heading into x and y steps in GL units. setTargetRad stores the
 * goal, and each advance leaves its step in deltaX and deltaY.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.module.game.util.MathUtil;

/**
 * 屏幕每帧的移动信息
 */
public class MoveInfo {

    public static final int DIR_TYPE_BODY = 1;
    public static final int DIR_TYPE_BORDER = 2;
    public static final int DIR_TYPE_WRECK = 3;


    public float cur_direction = 0;
    /**
     * 0.17453292 is π/18, i.e. 10 degrees per frame.
     */
    public static final float per_frame_rad = 0.17453292f;//贪吃蛇在一帧中转的弧度
    public float deltaX;
    public float deltaY;
    public float target_rad = 0f;

    public int changeDirectionType = DIR_TYPE_BODY;

    //用于存储目标方向的目标距离
    public float dirTargetX;
    public float dirTargetY;

    //在某一帧中前进的距离
    public void advance(float radius) {
        if (target_rad != cur_direction) {
            if (Math.abs(target_rad - cur_direction) <= per_frame_rad) {
                cur_direction = target_rad;
            } else {
                float delta;

                // Picks the shorter way round, with both angles taken in [0, 2π). For example, cur
                // 0.1 and target 6.2 differ by 6.1 ≥ π, so it turns by −0.1745 to −0.0745 and
                // wraps to about 6.2087. The next call snaps to 6.2 because the gap is then within
                // one step.
                if (target_rad > cur_direction) {
                    delta = (Math.abs(target_rad - cur_direction) >= Math.PI) ? -1f : 1f;
                } else {
                    delta = (Math.abs(target_rad - cur_direction) <= Math.PI) ? -1f : 1f;
                }

                cur_direction += per_frame_rad * delta;

                if (cur_direction < 0)
                    cur_direction += (2 * Math.PI);

                if (cur_direction >= Math.PI * 2)
                    cur_direction -= (2 * Math.PI);
            }
        }

        deltaX = (float) (radius * Math.cos(cur_direction));
        deltaX = MathUtil.pixelToGlX(deltaX);

        deltaY = (float) (radius * Math.sin(cur_direction));
        deltaY = MathUtil.pixelToGlX(deltaY);
    }

    public void setTargetRad(float rad) {
        this.target_rad = rad;
    }
}
