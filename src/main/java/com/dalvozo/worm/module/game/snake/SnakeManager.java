/*
 * Owns the AI snakes and runs their per-frame phases: updateSnakes moves and draws active ones,
 * updateAi passes each to a shared SnakeAi, and updateRespawns brings dead ones back. A dead snake
 * waits 100 calls, then respawnSnake builds a new body on a single background thread and sets
 * frozen. The next updateRespawns call sees frozen and reactivates the snake with a 60-call
 * cooldown. resetSnakes replaces the whole list while reusing the old meshes.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.module.game.food.FoodManager;
import com.dalvozo.worm.module.game.gl.MultiTextureQuads;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SnakeManager {
    private ReviveMeshGrid reviveMeshGrid;
    public ArrayList<SnakeInfo> snakes;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Random random = new Random();

    public SnakeManager(SnakeInfo player) {
        this.snakes = new ArrayList<>();
        this.snakes.addAll(SnakeFactory.createAiSnakes(player, null));
    }

    /**
     * roll is 1 or 2, so the length is 10 to 20 or exactly 5, with even odds.
     */
    private int randomPathLength() {
        int roll = this.random.nextInt(2) + 1;
        if (roll == 0) {
            return this.random.nextInt(21) + 30;
        }
        if (roll == 1) {
            return this.random.nextInt(11) + 10;
        }
        return 5;
    }

    /**
     * The player's head coordinates and a new list of its points are taken before submitting, so
     * the task does not read the live point array. The task rebuilds the revive grid from those
     * points, picks a spawn point and caches the new body. Setting frozen last tells
     * updateRespawns that the body is ready.
     */
    private void respawnSnake(final SnakeInfo snake, SnakeInfo player) {
        if (this.reviveMeshGrid == null) {
            this.reviveMeshGrid = new ReviveMeshGrid();
        }
        float playerHeadX = player.bodyInfo.getHeadPoint().posX;
        float playerHeadY = player.bodyInfo.getHeadPoint().posY;
        final ArrayList playerPoints = new ArrayList();
        playerPoints.addAll(player.bodyInfo.pointArray);
        this.executor.submit(new Runnable() {
            float minEdgeGap;
            float minSpawnDistance;
            int spawnAttempts = 0;
            float targetX;
            float targetY;

            {
                // Spawns must be at least 100 dp from the player's head and 200 px from it
                // vertically, both converted to GL units.
                this.minSpawnDistance = MathUtil.pixelToGlX(DisplayUtil.dpToPx(100.0f));
                this.minEdgeGap = MathUtil.pixelToGlX(200.0f);
            }

            // True when the target lies within 50 dp of any arena bound.
            private boolean isSpawnBlocked(float left, float right, float top, float bottom) {
                float margin = MathUtil.pixelToGlX(DisplayUtil.dpToPx(50.0f));
                if (this.targetX < left + margin || this.targetX > right - margin) {
                    return true;
                }
                return this.targetY > top - margin || this.targetY < bottom + margin;
            }

            // Picks a random point inside a random revive cell, retrying up to 1000 times while it is rejected
            private void pickSpawnPoint() {
                int indexOfMesh = SnakeManager.this.reviveMeshGrid.indexOfMesh(SnakeManager.this.random.nextInt(5));
                float cellX = ReviveMeshGrid.cellX(indexOfMesh);
                float cellY = ReviveMeshGrid.cellY(indexOfMesh);
                // Offsets are drawn in thousandths: a cell 0.5 wide gives 500 steps, so x lands
                // between cellX and cellX + 0.499, and y runs down from cellY the same way.
                int widthSteps = (int) (ReviveMeshGrid.cellWidth * 1000.0f);
                int heightSteps = (int) (ReviveMeshGrid.cellHeight * 1000.0f);
                this.targetX = (1.0f * SnakeManager.this.random.nextInt(widthSteps)) / 1000.0f + cellX;
                this.targetY = cellY - (1.0f * SnakeManager.this.random.nextInt(heightSteps)) / 1000.0f;
                this.spawnAttempts = 0;
                float distance = (float) Math.sqrt(((playerHeadX - this.targetX) * (playerHeadX - this.targetX)) + ((playerHeadY - this.targetY) * (playerHeadY - this.targetY)));
                while (true) {
                    // The loop keeps retrying while the point is too close to the other snake's
                    // head, within minEdgeGap of it vertically, or too near a bound.
                    if (this.spawnAttempts < 1000 && (distance < this.minSpawnDistance || Math.abs(this.targetY - playerHeadY) < this.minEdgeGap || isSpawnBlocked(SnakeAi.boundLeft, SnakeAi.boundRight, SnakeAi.boundTop, SnakeAi.boundBottom))) {
                        this.targetX = (SnakeManager.this.random.nextInt(widthSteps) * 1.0f) / 1000.0f + cellX;
                        this.targetY = cellY - (SnakeManager.this.random.nextInt(heightSteps) * 1.0f) / 1000.0f;
                        distance = (float) Math.sqrt(((playerHeadX - this.targetX) * (playerHeadX - this.targetX)) + ((playerHeadY - this.targetY) * (playerHeadY - this.targetY)));
                        this.spawnAttempts++;
                    } else {
                        return;
                    }
                }
            }

            @Override
            public void run() {
                SnakeManager.this.reviveMeshGrid.resetBodyIndices();
                SnakeManager.this.reviveMeshGrid.addPointsAndSort(playerPoints);
                pickSpawnPoint();
                // After 1000 rejected tries, one fresh pick is made in a newly chosen cell, and
                // its result is used whether or not it passes.
                if (this.spawnAttempts >= 1000) {
                    pickSpawnPoint();
                }
                snake.bodyInfo.cacheInfo(SnakeFactory.buildBodyPoints(snake, this.targetX, this.targetY, SnakeManager.this.randomPathLength()));
                snake.snakeStatus.frozen = true;
            }
        });
    }

    /**
     * Takes each snake's mesh and clears that field before dropping the list, then hands the
     * meshes to the factory for the new snakes.
     */
    public void resetSnakes(SnakeInfo player) {
        ArrayList<MultiTextureQuads> reusedQuads = new ArrayList<>();
        Iterator<SnakeInfo> it = this.snakes.iterator();
        while (it.hasNext()) {
            SnakeInfo next = it.next();
            reusedQuads.add(next.bodyNode);
            next.bodyNode = null;
        }
        this.snakes.clear();
        this.snakes.addAll(SnakeFactory.createAiSnakes(player, reusedQuads));
    }

    public void updateAi(SnakeAi snakeAi) {
        Iterator<SnakeInfo> it = this.snakes.iterator();
        while (it.hasNext()) {
            snakeAi.update(it.next());
        }
    }

    /**
     * A dead snake counts up to 100 calls; at the limit, done is set so respawnSnake is submitted
     * only once. When the background task sets frozen, the snake is revived from its cached body
     * with its counters cleared and a 60-call cooldown, during which resolveDeath in SnakeAi
     * ignores it.
     */
    public void updateRespawns(SnakeInfo player) {
        int size = this.snakes.size();
        for (int i = 0; i < size; i++) {
            SnakeInfo snake = this.snakes.get(i);
            SnakeGrowth snakeGrowth = snake.snakeStatus;
            if (!snakeGrowth.active) {
                if (snakeGrowth.frozen) {
                    snakeGrowth.active = true;
                    snakeGrowth.frozen = false;
                    snakeGrowth.done = false;
                    snakeGrowth.counter = 0;
                    snakeGrowth.cooldown = 60;
                    snake.bodyInfo.reviveFromLastPoint();
                } else {
                    if (snakeGrowth.counter < 100) {
                        snakeGrowth.counter++;
                    } else if (!snakeGrowth.done) {
                        snakeGrowth.done = true;
                        respawnSnake(snake, player);
                    }
                }
            }
        }
    }

    /**
     * Each active snake is moved before its vertices are written, so the drawn mesh shows the new
     * positions; its points are then passed over the mesh grid.
     */
    public void updateSnakes(SnakeMeshGrid snakeMeshGrid, FoodManager foodManager) {
        Iterator<SnakeInfo> it = this.snakes.iterator();
        while (it.hasNext()) {
            SnakeInfo next = it.next();
            if (next.snakeStatus.active) {
                next.moveAndEat(foodManager);
                next.updateVertices();
                next.bodyInfo.forEachPoint(snakeMeshGrid);
            }
        }
    }
}
