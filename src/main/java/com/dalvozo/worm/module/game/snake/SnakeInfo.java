/*
 * Bundles one snake's body, movement, growth state, skin and quad mesh, and drives its per-frame
 * life. moveAndEat advances the heading by point_space, moves the head, then acts on the growth
 * tick. updateVertices then writes the tail, body, head and label quads into the mesh and draws
 * them. SnakeAi reports food and wreck contacts through onEatFood and onEatWreck, asks
 * isPointInView when targeting, and reports kills and deaths through recordKill and die.
 */
package com.dalvozo.worm.module.game.snake;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalvozo.worm.module.game.food.FoodManager;
import com.dalvozo.worm.module.game.gl.MultiTextureQuads;
import com.dalvozo.worm.module.game.skin.SkinInfo;
import com.dalvozo.worm.module.game.util.MathUtil;

public class SnakeInfo {
    public BodyInfo bodyInfo;
    public MultiTextureQuads bodyNode;
    public SkinInfo skinInfo;
    public SnakeGrowth snakeStatus;
    public MoveInfo moveInfo;
    // Computed with integer arithmetic before being stored as a float
    public static float point_space = SnakeConfig.bodyWidth * 2 * 4 / 5 / SnakeConfig.pushDistance;
    private float skinWidth;
    private float skinHeight;
    private int viewAngle = 160;
    private float viewHalfAngle = (float) Math.toRadians(160) / 2.0f;
    public boolean isSnakeAi = false;
    public String name = "";

    public SnakeInfo(String str, SkinInfo skinInfo, MultiTextureQuads multiTextureQuads) {
        initialize(str, skinInfo, multiTextureQuads);
    }

    private void dropSegment() {
        this.bodyInfo.pushMirrorPoints();
    }

    private void eatFoodAtHead(FoodManager foodManager) {
        PointInfo tailPoint = this.bodyInfo.getTailPoint();
        foodManager.addDrop(this, tailPoint.posX, tailPoint.posY);
    }

    private void grow() {
        this.bodyInfo.removeTail();
    }

    /**
     * The skin is loaded with the given name before an empty name falls back to "snake". Element 0
     * of the loaded images must be a Bitmap; it is measured in GL units and passed to setTextures
     * before being recycled. Without a supplied mesh, a new one with capacity 200 is made.
     */
    private void initialize(String str, SkinInfo skinInfo, MultiTextureQuads multiTextureQuads) {
        this.skinInfo = skinInfo;
        this.name = str;
        Object[] loadImages = skinInfo.loadImages(str);
        if (TextUtils.isEmpty(this.name)) {
            this.name = "snake";
        }
        this.bodyNode = multiTextureQuads == null ? new MultiTextureQuads(200) : multiTextureQuads;
        this.moveInfo = new MoveInfo();
        this.bodyInfo = new BodyInfo(this);
        this.snakeStatus = new SnakeGrowth();
        Bitmap bitmap = (Bitmap) loadImages[0];
        this.skinWidth = MathUtil.pixelToGlX(bitmap.getWidth());
        this.skinHeight = MathUtil.pixelToGlX(bitmap.getHeight());
        this.bodyNode.setTextures(loadImages);
        bitmap.recycle();
    }

    public void die() {
        this.snakeStatus.reset();
    }

    /**
     * Score is the capped points (at most costFor + 100), plus costFor per segment in the current
     * level, plus the completed-level sum. For example, 600 segments give levels = 2, scoreFactor = 6 *
     * 250 * 3 = 4500, and 100 leftover segments.
     */
    public int getScore() {
        int segmentCount = this.bodyInfo.getSegmentCount();
        int levels = segmentCount / 250;
        // Sum over all completed levels of 250 segments each
        int scoreFactor = SnakeConfig.getScoreFactor() * 250 * levels * (levels + 1) / 2;
        int costFor = this.snakeStatus.costFor(segmentCount);
        int points = this.snakeStatus.points;
        int maxBonus = costFor + 100;
        // Each segment beyond the completed levels earns costFor; in the 600-segment case, 100 *
        // costFor is added to the 4500.
        return (points > maxBonus ? maxBonus : points) + ((segmentCount - (levels * 250)) * costFor + scoreFactor);
    }

    /**
     * True when the point lies within 80° of the current heading, seen from the first body point,
     * so the view cone spans 160°; an inactive snake sees nothing.
     */
    public boolean isPointInView(float x, float y) {
        if (!this.snakeStatus.active) {
            return false;
        }
        PointInfo pointInfo = this.bodyInfo.pointArray.get(0);
        return MathUtil.angleBetween(x - pointInfo.posX, y - pointInfo.posY, (float) Math.cos(this.moveInfo.cur_direction), (float) Math.sin(this.moveInfo.cur_direction)) < this.viewHalfAngle;
    }

    public void moveAndEat(FoodManager foodManager) {
        if (this.snakeStatus.active) {
            this.moveInfo.advance(point_space);
            this.bodyInfo.moveHead(this.moveInfo.deltaX, this.moveInfo.deltaY, this.snakeStatus.mode, this.moveInfo.cur_direction);
            // A tick of 2 drops food at the tail point through the food manager, 1 removes the
            // tail point, and any other value changes nothing.
            int tick = this.snakeStatus.tick(this.bodyInfo.getBodyCount());
            if (tick == 2) {
                eatFoodAtHead(foodManager);
            } else if (tick == 1) {
                grow();
            }
        }
    }

    public void onEatFood() {
        // dropSegment runs only when the growth state accepts the request for the current body
        // count; onEatWreck does the same through trySpend.
        if (this.snakeStatus.tryGrow(this.bodyInfo.getBodyCount())) {
            dropSegment();
        }
    }

    public void onEatWreck() {
        if (this.snakeStatus.trySpend(this.bodyInfo.getBodyCount())) {
            dropSegment();
        }
    }

    public void recordKill() {
        this.snakeStatus.advanceLevel();
    }

    public void updateStatus() {
        this.snakeStatus.updateMode(this.bodyInfo.getBodyCount());
    }

    /**
     * Writes bodyCount + 3 blocks of 18 floats: the tail sector at 0, the body from 18 through
     * fillMesh, the head sector after the body, and last a skin-sized rectangle 2.5 widths above
     * the head. For 12 body points, 14 blocks are reserved, and the head and rectangle start at
     * 216 and 234. An inactive snake draws nothing and has its step zeroed.
     */
    public void updateVertices() {
        if (this.snakeStatus.active) {
            float bodyWidth = this.bodyInfo.bodyGlWith;
            int bodyCount = this.bodyInfo.getBodyCount() - 1;
            float[] reserve = this.bodyNode.reserve(bodyCount + 1 + 1 + 1);
            PointInfo tailPoint = this.bodyInfo.getTailPoint();
            // The tail sector is centred (tailRateH + 0.9) widths behind the tail point, along its
            // direction.
            BaseVertexInfo.getSectorVertices(reserve, 0, (float) (tailPoint.posX - (Math.cos(tailPoint.direction) * ((this.skinInfo.tailRateH + 0.9f) * bodyWidth))), (float) (tailPoint.posY - (Math.sin(tailPoint.direction) * (bodyWidth * (this.skinInfo.tailRateH + 0.9f)))), this.skinInfo.tailRateW * bodyWidth, this.skinInfo.tailRateH * bodyWidth, tailPoint.direction, 3.0f);
            this.bodyInfo.fillMesh(reserve, 18);
            PointInfo headPoint = this.bodyInfo.getHeadPoint();
            float headX = headPoint.posX;
            float headY = headPoint.posY;
            float headDirection = this.bodyInfo.getHeadDirection();
            int bodyFloats = bodyCount * 18;
            // The head sector is shifted back along the head direction in proportion to how far
            // the skin's head anchor sits from 0.5.
            BaseVertexInfo.getSectorVertices(reserve, bodyFloats + 18, (float) (headX - (Math.cos(headDirection) * ((this.skinInfo.headRateW * bodyWidth) * 2.0f * (this.skinInfo.snake_head_anchor_y_pos - 0.5f)))), (float) (headY - (((this.skinInfo.headRateW * bodyWidth) * 2.0f * (this.skinInfo.snake_head_anchor_y_pos - 0.5f)) * Math.sin(headDirection))), this.skinInfo.headRateW * bodyWidth, this.skinInfo.headRateH * bodyWidth, headDirection, 2.0f);
            BaseVertexInfo.getRectVertices(reserve, bodyFloats + 36, headX, headY + (bodyWidth * 2.5f), this.skinWidth, this.skinHeight, 1.0f);
            this.bodyNode.flushVertices();
            this.bodyNode.draw(this.skinInfo.render_tag);
            return;
        }
        MoveInfo moveInfo = this.moveInfo;
        moveInfo.deltaX = 0.0f;
        moveInfo.deltaY = 0.0f;
    }
}
