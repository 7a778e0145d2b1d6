/*
 * Creates the player's snake and 20 AI snakes, each starting as a straight line of points. The
 * player spawns at the origin with the selected skin. Each AI snake gets a random spawn point far
 * enough from the player's initial head, a random heading, nickname and skin, and a length from
 * pickBodyLength. The length quotas live in static counters that createAiSnakes resets at the
 * start of each batch. buildBodyPoints lays out pushDistance points per segment along +x and
 * advances the body's z-order once per segment.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.helper.config.SkinConfig;
import com.dalvozo.worm.module.game.gl.MultiTextureQuads;
import com.dalvozo.worm.module.game.nickname.NicknameGenerator;
import com.dalvozo.worm.module.game.skin.SkinInfo;
import com.dalvozo.worm.module.game.skin.SkinManager;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.ArrayList;
import java.util.Random;

public class SnakeFactory
{
    // 随机数
    private static Random random = new Random();
    /**
     * Per-batch quotas consumed by pickBodyLength; shared statically, so they are only meaningful
     * during one createAiSnakes run.
     */
    static int bigBoostCount = 0;
    static int smallBoostCount = 0;

    /**
     * length is a segment count, not a point count; buildBodyPoints multiplies it by pushDistance.
     */
    public static SnakeInfo createPlayerSnake(String name, int length, MultiTextureQuads meshTexture) {
        SkinInfo skin = SkinManager.getInstance().getSkinById(SkinConfig.getSelectedSkinId());
        SnakeInfo snake = new SnakeInfo(name, skin, meshTexture);
        snake.bodyInfo.setInitPoint(buildBodyPoints(snake, 0f, 0f, length));
        return snake;
    }


    public static ArrayList<SnakeInfo> createAiSnakes(SnakeInfo playerSnake, ArrayList<MultiTextureQuads> meshTextures) {
        int count = 20;
        // minDistance converts 300 dp to pixels first, while minHeightDifference passes 300
        // straight to the pixel-to-GL conversion.
        float minDistance = MathUtil.pixelToGlX(DisplayUtil.dpToPx(300));
        float minHeightDifference = MathUtil.pixelToGlX(300);
        ArrayList<SnakeInfo> snakes = new ArrayList<SnakeInfo>();
        float headX = 0f;
        float headY = 0f;
        bigBoostCount = 0;
        smallBoostCount = 0;
        headX = playerSnake.bodyInfo.initX;
        headY = playerSnake.bodyInfo.initY;
        for (int i = 0; i < count; i++) {
            float px = 0f;
            float py = 0f;
            // Rejection sampling: draws again until the point is at least minDistance from the
            // player's initial head and differs from it vertically by at least
            // minHeightDifference, with no cap on the number of tries.
            do {
                px = randomX();
                py = randomY();
                float distance = (float) Math.sqrt((headX - px) * (headX - px) + (headY - py) * (headY - py));
                if ((distance >= minDistance) && (Math.abs(py - headY) >= minHeightDifference))
                    break;
            } while (true);
            // 随机蛇头朝向
            float radian = (float) Math.toRadians(random.nextInt(360));
            // Snake i gets texture i when the list has one at that index; otherwise it gets null.
            SnakeInfo snake = new SnakeInfo(NicknameGenerator.randomName(), SkinManager.getInstance().pickRandomSkin(), meshTextures != null && meshTextures.size() > i ? meshTextures.get(i) : null);
            snake.bodyInfo.setInitPoint(buildBodyPoints(snake, px, py, pickBodyLength()));
            snake.isSnakeAi = true;
            snake.moveInfo.cur_direction = radian;
            snake.moveInfo.target_rad = radian;
            snake.snakeStatus.cooldown = 60;
            snakes.add(snake);
        }
        return snakes;
    }


    /**
     * Point i sits at baseX + pixelToGlX(i * point_space) on the same y, so the body extends to
     * the right of the base. resetZOrder runs first, then pushZOrder fires at i = 0, pushDistance,
     * 2 * pushDistance and so on; for example, 3 segments with pushDistance 5 give 15 points and 3
     * pushes.
     */
    public static ArrayList<PointInfo> buildBodyPoints(SnakeInfo snake, float baseX, float baseY, int segmentCount) {
        ArrayList<PointInfo> points = new ArrayList<PointInfo>();
        int length = segmentCount * SnakeConfig.pushDistance;
        BodyInfo body = snake.bodyInfo;
        body.resetZOrder();
        for (int i = 0; i < length; i++) {
            float offset = MathUtil.pixelToGlX(i * SnakeInfo.point_space);
            float px = baseX + offset;
            float py = baseY + 0f;
            PointInfo point = new PointInfo();
            point.posX = px;
            point.posY = py;
            point.setCorners(body.bodyGlWith, px, py, 0);
            point.snakeInfo = snake;
            points.add(point);
            if (i % SnakeConfig.pushDistance == 0) {
                body.pushZOrder();
            }
        }
        return points;
    }


    private static int longBodyLength() {
        // nextInt(21) yields 0..20, so the result is 30..50 inclusive.
        return random.nextInt(21) + 30;
    }

    private static int shortBodyLength() {
        // Yields 10..20 inclusive.
        return random.nextInt(11) + 10;
    }

    /**
     * A roll of 0 gives a long body while fewer than 3 have been handed out, and a roll of 1 gives
     * a short body while fewer than 5 have. Every other case gets 5, so a batch of 20 has at most
     * 3 long and 5 short snakes.
     */
    private static int pickBodyLength() {
        int roll = random.nextInt(3);
        if (roll == 0 && bigBoostCount < 3) {
            bigBoostCount++;
            return longBodyLength();
        }
        if (roll == 1 && smallBoostCount < 5) {
            smallBoostCount++;
            return shortBodyLength();
        }
        return 5;
    }

    public static float randomX() {
        int sign = random.nextInt(2) == 0 ? -1 : 1;
        int halfWidth = (int) (DisplayUtil.getScreenWidth() * SnakeConfig.gridScaleY) / 2;
        // nextInt needs a positive bound, so the half-width minus 80 dp must exceed 1 pixel. The -
        // 100 shift makes the range -100..bound - 101 before the random sign is applied.
        int offset = random.nextInt((halfWidth - DisplayUtil.dpToPx(80)) / 2) - 100;
        return MathUtil.pixelToGlX(sign * offset);
    }

    public static float randomY() {
        int sign = random.nextInt(2) == 0 ? -1 : 1;
        int halfHeight = (int) (DisplayUtil.getScreenHeight() * SnakeConfig.gridScaleX) / 2;
        // Same as randomX, but without the -100 shift, so the magnitude before the sign is
        // 0..bound - 1. The result also goes through pixelToGlX.
        int offset = random.nextInt((halfHeight - DisplayUtil.dpToPx(80)) / 2);
        return MathUtil.pixelToGlX(sign * offset);
    }
}
