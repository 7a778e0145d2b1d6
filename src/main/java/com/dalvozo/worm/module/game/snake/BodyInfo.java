/*
 * Keeps one snake's body as a list of PointInfo with the head at index 0, grouped in runs of
 * SnakeConfig.pushDistance points, one run per drawn segment. moveHead shifts the body by
 * inserting head points and dropping the same number at the tail. pushMirrorPoints and removeTail
 * grow or shrink the body by one run and keep zOrderArray, one skin z value per segment, in step.
 * After each size change, updateBodyWidth derives the width from the score and, for a non-AI
 * snake, also writes the shared SnakeConfig.speedScale that the vertex writers read.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.module.game.skin.SkinInfo;
import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.ArrayList;

/**
 * 贪吃蛇的身体
 */
public class BodyInfo {

    //贪吃蛇初始状态下，蛇身体的宽度
    private static final float initBodyWidth = MathUtil.pixelToGlX(SnakeConfig.bodyWidth);

    //身体的最大宽度
    private static final float maxBodyWidth = MathUtil.pixelToGlX(SnakeConfig.foodSize);

    //每一分增加的身体宽度
    private static final float bodyWidthStep = MathUtil.pixelToGlX(SnakeConfig.foodSize - SnakeConfig.bodyWidth) / (80f * 65f);

    private SnakeInfo snakeInfo; //身体对应的snake

    public float bodyGlWith = initBodyWidth;  //转换为OpenGl坐标系统的值
    public int bodyTypeCount = 1;//皮肤中身体类型的数量

    //初始位置
    public float initX = 0.0f;
    public float initY = 0.0f;

    //用于存储当前身体的点的信息，第一个点是头部的点
    public ArrayList<PointInfo> pointArray = new ArrayList<>();

    //用于cache每一次从复活点复活到当前位置以及方向的快照
    public ArrayList<PointInfo> reviveArray = new ArrayList<>();

    //用于存储身体各片段对应的z值
    public int zIndex = 0;
    public ArrayList<Integer> zOrderArray = new ArrayList<>();

    //用于临时数据存储
    private PointInfo cachePointA = new PointInfo();
    private PointInfo cachePointB = new PointInfo();

    private void bindSnake(SnakeInfo snakeInfo) {
        this.snakeInfo = snakeInfo;

        cachePointA.snakeInfo = snakeInfo;
        cachePointB.snakeInfo = snakeInfo;

        this.bodyTypeCount = snakeInfo.skinInfo.bodyTypeCount;
    }

    /**
     * Cycles zIndex through 0..bodyTypeCount−1 so that segments take the skin's body types in
     * turn.
     */
    private void plusZIndex() {
        zIndex += 1;
        if (zIndex >= bodyTypeCount)
            zIndex = 0;
    }

    private void updateScale(int score) {
        // scale falls by about 1/10400 per point from 1.00057 and stops at 0.5: score 1000 gives
        // 1.00057 − 0.0962 ≈ 0.9044, and the floor is reached near score 5206.
        float step = 9.6153846e-05f;
        float scale = 1.00057f - (score * step);

        if (scale < 0.5f)
            scale = 0.5f;

        SnakeConfig.speedScale = scale;
    }

    public BodyInfo(SnakeInfo snakeInfo) {
        bindSnake(snakeInfo);
    }

    //如果有推送，需要补充额外的镜像
    public void pushMirrorPoints() {
        // Needs at least two points. The last step (dltX, dltY) is extended past the tail: with
        // tail points (0,0) and (1,0) and pushDistance 3 it appends (2,0), (3,0) and (4,0), all
        // facing the second-last point's direction, then adds one z-order entry.
        int len = pointArray.size();
        PointInfo pInfo_1 = pointArray.get(len - 2);
        PointInfo pInfo_2 = pointArray.get(len - 1);

        float x1 = pInfo_1.posX;
        float y1 = pInfo_1.posY;

        float x2 = pInfo_2.posX;
        float y2 = pInfo_2.posY;

        float dltX = x2 - x1;
        float dltY = y2 - y1;

        //镜像补充额外点
        for (int i = 0; i < SnakeConfig.pushDistance; i++) {
            PointInfo pInfo = new PointInfo();
            pInfo.posX = x2 + dltX * (i + 1);
            pInfo.posY = y2 + dltY * (i + 1);

            pInfo.setCorners(bodyGlWith, pInfo.posX, pInfo.posY, pInfo_1.direction);
            pInfo.snakeInfo = snakeInfo;

            pointArray.add(pInfo);
        }

        //处理z-order
        pushZOrder();

        updateBodyWidth();
    }

    //保存快照
    public void cacheInfo(ArrayList<PointInfo> cacheArray) {
        // Only references are copied, so the snapshot shares PointInfo objects with the list
        // passed in.
        this.reviveArray.clear();
        this.reviveArray.addAll(cacheArray);
    }

    //每次需要push外部时，z-order也需要push一次
    public void pushZOrder() {
        zOrderArray.add(SkinInfo.bodyZIndexArray[zIndex]);
        plusZIndex();
    }

    //重置z-order
    public void resetZOrder() {
        zOrderArray.clear();
        zIndex = 0;
    }

    //重新恢复经过cacheArray的数据
    public void reviveFromLastPoint() {
        pointArray.clear();
        pointArray.addAll(reviveArray);
        updateBodyWidth();
    }

    public int getBodyCount() {
        return pointArray.size() / SnakeConfig.pushDistance;
    }

    /**
     * Returns MathUtil.angleOf between the head and the point one segment behind it.
     */
    public float getHeadDirection() {
        PointInfo dstPoint = pointArray.get(0);
        // Needs more than pushDistance points, since it reads the first point of the second run.
        PointInfo srcPoint = pointArray.get(SnakeConfig.pushDistance);//拿出紧跟起始点的点

        float dltX = dstPoint.posX - srcPoint.posX;
        float dltY = dstPoint.posY - srcPoint.posY;

        return MathUtil.angleOf(dltX, dltY);
    }

    //获取头部信息
    public PointInfo getHeadPoint() {
        return pointArray.get(0);
    }

    //获取身体的片段数
    public int getSegmentCount() {
        int total = pointArray.size() / SnakeConfig.getLevelCount();
        return total;
    }

    //获取当前尾部的点
    public PointInfo getTailPoint() {
        // This is the index size − pushDistance, the same point that forEachPoint visits first for
        // the tail segment.
        PointInfo tailPoint = pointArray.get(pointArray.size() - SnakeConfig.pushDistance);
        return tailPoint;
    }

    //直接设定snake身体的点
    public void setInitPoint(ArrayList<PointInfo> initArray) {
        pointArray.clear();
        pointArray.addAll(initArray);
    }

    public void moveHead(float detaX, float detaY, int dirType, float direction) {
        //删除一个点，就添加一个点
        PointInfo pInfo_first = pointArray.get(0);
        if (pInfo_first == null)
            return;

        //追加的点
        float x = pInfo_first.posX;
        float y = pInfo_first.posY;

        // Only the body and border types move the body; any other dirType, such as DIR_TYPE_WRECK,
        // leaves it unchanged.
        if (dirType == MoveInfo.DIR_TYPE_BODY) {
            // The cached object is inserted as the new head, and the removed tail object becomes
            // the next cache. The size therefore stays the same, nothing is allocated, and the
            // next insert uses an object no longer in the list.
            cachePointA.posX = x + detaX;
            cachePointA.posY = y + detaY;

            pointArray.add(0, cachePointA);

            //为该点设定方向和四个角点
            cachePointA.setCorners(bodyGlWith, cachePointA.posX, cachePointA.posY, direction);

            //删除一个点
            int index = pointArray.size() - 1;

            cachePointA = pointArray.get(index);
            pointArray.remove(index);
        } else if (dirType == MoveInfo.DIR_TYPE_BORDER) {
            //在边界上，要追加两个点
            cachePointA.posX = x + detaX * 2;
            cachePointA.posY = y + detaY * 2;

            cachePointA.setCorners(bodyGlWith, cachePointA.posX, cachePointA.posY, direction);

            //追加中点
            cachePointB.posX = x + detaX;
            cachePointB.posY = y + detaY;

            cachePointB.setCorners(bodyGlWith, cachePointB.posX, cachePointB.posY, direction);

            pointArray.add(0, cachePointB);
            pointArray.add(0, cachePointA);

            //删除两个点
            int index = pointArray.size() - 1;
            cachePointA = pointArray.get(index);
            pointArray.remove(index);

            index = pointArray.size() - 1;
            cachePointB = pointArray.get(index);
            pointArray.remove(index);
        }
    }

    public void updateBodyWidth() {
        int score = snakeInfo.getScore();

        // Width grows linearly with score and is capped at maxBodyWidth; only a non-AI snake
        // rescales the shared speedScale.
        bodyGlWith = initBodyWidth + score * bodyWidthStep;
        if (bodyGlWith > maxBodyWidth)
            bodyGlWith = maxBodyWidth;


        if (!snakeInfo.isSnakeAi)
            updateScale(score);
    }

    //遍历点，执行grid运算
    public void forEachPoint(SnakeMeshGrid snakeMeshGrid) {
        // Visits one point per segment from tail to head, starting at size − pushDistance: with
        // pushDistance 3, size 10 visits 7, 4, 1 and size 9 visits 6, 3, 0.
        int index = pointArray.size();

        while ((index -= SnakeConfig.pushDistance) >= 0) {
            PointInfo pointInfo = pointArray.get(index);
            snakeMeshGrid.addPoint(pointInfo);
        }
    }

    public void fillMesh(float[] meshArray, int meshIndex) {

        int total = pointArray.size();
        int step = SnakeConfig.pushDistance;
        float scale = SnakeConfig.speedScale;

        int zRank = zOrderArray.size() - 1;
        int index = total;

        // Stopping below step skips the head run: with pushDistance 3 and 12 points it draws
        // indices 9, 6 and 3, writing 54 floats. It takes z from the last three zOrderArray
        // entries in reverse, so zOrderArray needs one entry per drawn segment and meshArray needs
        // 18 free floats per segment.
        while ((index -= SnakeConfig.pushDistance) >= step) {//头部所在的片段不绘制

            PointInfo pointInfo = pointArray.get(index);
            float z = zOrderArray.get(zRank--);

            float x1 = pointInfo.cornerX1 * scale;
            float x2 = pointInfo.cornerX2 * scale;
            float x3 = pointInfo.cornerX3 * scale;
            float x4 = pointInfo.cornerX4 * scale;

            float y1 = pointInfo.cornerY1 * scale;
            float y2 = pointInfo.cornerY2 * scale;
            float y3 = pointInfo.cornerY3 * scale;
            float y4 = pointInfo.cornerY4 * scale;

            //三角形1
            meshArray[meshIndex++] = x2;
            meshArray[meshIndex++] = y2;
            meshArray[meshIndex++] = z;

            meshArray[meshIndex++] = x3;
            meshArray[meshIndex++] = y3;
            meshArray[meshIndex++] = z;

            meshArray[meshIndex++] = x4;
            meshArray[meshIndex++] = y4;
            meshArray[meshIndex++] = z;

            //三角形2
            meshArray[meshIndex++] = x4;
            meshArray[meshIndex++] = y4;
            meshArray[meshIndex++] = z;

            meshArray[meshIndex++] = x1;
            meshArray[meshIndex++] = y1;
            meshArray[meshIndex++] = z;

            meshArray[meshIndex++] = x2;
            meshArray[meshIndex++] = y2;
            meshArray[meshIndex++] = z;
        }
    }

    //执行一次移除尾巴，也会执行一次移除z-order
    public void removeTail() {
        int index = pointArray.size() - 1;

        // Removing from the end backwards keeps index − i valid while the list shrinks; at least
        // pushDistance points are needed.
        for (int i = 0; i < SnakeConfig.pushDistance; i++) {
            pointArray.remove(index - i);
        }

        //为尾巴删除一个z-order
        int lastIndex = zOrderArray.size() - 1;
        zOrderArray.remove(lastIndex);

        // Stepping zIndex back makes the next pushZOrder append the same skin z value that was
        // just removed, so the type pattern holds when the snake grows again.
        zIndex -= 1;
        if (zIndex < 0)
            zIndex = bodyTypeCount - 1;

        updateBodyWidth();
    }
}
