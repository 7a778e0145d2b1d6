package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.module.game.SnakeSurfaceView;
import com.dalvozo.worm.module.game.food.FoodInfo;
import com.dalvozo.worm.module.game.food.FoodManager;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.Random;

/**
 * Per-snake AI and collision pass. One instance is reused across snakes, and update resets its
 * per-snake fields.
 */
public class SnakeAi {
    public static float boundBottom = -SnakeConfig.gridScaleX * MathUtil.cellHeight;
    public static float boundLeft = -SnakeConfig.gridScaleY * MathUtil.cellWidth;
    public static float boundRight = SnakeConfig.gridScaleY * MathUtil.cellWidth;
    public static float boundTop = SnakeConfig.gridScaleX * MathUtil.cellHeight;
    private static int gridCellCount = 256;
    private static final float edgeMargin = MathUtil.pixelToGlX(DisplayUtil.dpToPx(40.0f));
    private float headX;
    private float headY;
    private SnakeInfo snake;
    private SnakeMeshGrid grid;
    private FoodManager foodWorld;
    private SnakeSurfaceView.GameEventListener listener;
    private float eatRadius;
    private float nearestSnakeDist = 10000.0f;
    private float nearestWreckDist = 10000.0f;
    private float nearestSnakeX;
    private float nearestSnakeY;
    private float nearestWreckX;
    private float nearestWreckY;
    private Random random = new Random();
    private float eatPadding = MathUtil.pixelToGlX(SnakeConfig.paddingPx) * 6.0f;
    private boolean boosting = false;

    public SnakeAi(SnakeMeshGrid snakeMeshGrid, FoodManager foodManager, SnakeSurfaceView.GameEventListener gameEventListener) {
        this.grid = snakeMeshGrid;
        this.foodWorld = foodManager;
        this.listener = gameEventListener;
    }

    /**
     * Within one grid cell, this checks other snakes' points for a fatal touch within 0.8 of the
     * combined widths. It also records the nearest visible snake point and wreck for steering.
     * Food within eatRadius is pushed ahead of the head and marked eaten.
     */
    private void checkCollisions(int i) {
        if (this.snake.snakeStatus.active) {
            MeshInfo meshInfo = this.grid.cells[i];
            PointInfo[] pointInfoArr = meshInfo.bodyInfos;
            int i3 = meshInfo.bodyIndex;
            int i4 = 0;
            while (true) {
                if (i4 >= i3) {
                    break;
                }
                PointInfo pointInfo = pointInfoArr[i4];
                SnakeInfo snakeInfo2 = pointInfo.snakeInfo;
                if (!snakeInfo2.equals(this.snake) && snakeInfo2.snakeStatus.active) {
                    float f5 = pointInfo.posX;
                    float f6 = pointInfo.posY;
                    float sqrt = (float) Math.sqrt(((this.headX - f5) * (this.headX - f5)) + ((this.headY - f6) * (this.headY - f6)));
                    float f7 = snakeInfo2.bodyInfo.bodyGlWith;
                    float f8 = (f7 + this.snake.bodyInfo.bodyGlWith) * 0.8f;
                    if (sqrt <= f8) {
                        PointInfo headPoint = snakeInfo2.bodyInfo.getHeadPoint();
                        float f9 = headPoint.posX;
                        float f10 = headPoint.posY;
                        // Head-on collision: the snake whose head is farther from the other's neck dies
                        if (f9 == f5 && f10 == f6) {
                            PointInfo pointInfo2 = snakeInfo2.bodyInfo.pointArray.get(1);
                            float f11 = pointInfo2.posX;
                            float f12 = pointInfo2.posY;
                            PointInfo pointInfo3 = this.snake.bodyInfo.pointArray.get(1);
                            float f13 = pointInfo3.posX;
                            float f14 = pointInfo3.posY;
                            float sqrt2 = (float) Math.sqrt(((this.headX - f11) * (this.headX - f11)) + ((this.headY - f12) * (this.headY - f12)));
                            float sqrt3 = (float) Math.sqrt(((f10 - f14) * (f10 - f14)) + ((f9 - f13) * (f9 - f13)));
                            // When the two distances are exactly equal, both snakes are resolved
                            // as dead.
                            if (!(sqrt2 < sqrt3)) {
                                if (!(sqrt2 > sqrt3)) {
                                    resolveDeath(this.snake, snakeInfo2);
                                }
                                resolveDeath(snakeInfo2, this.snake);
                                return;
                            }
                        }
                        resolveDeath(this.snake, snakeInfo2);
                        return;
                    }
                    SnakeInfo snakeInfo3 = this.snake;
                    // The nearest distance is stored and compared with the touch radius subtracted.
                    if (snakeInfo3.isSnakeAi && snakeInfo3.isPointInView(f5, f6) && sqrt - f8 < this.nearestSnakeDist) {
                        this.nearestSnakeDist = sqrt - f8;
                        this.nearestSnakeX = f5;
                        this.nearestSnakeY = f6;
                    }
                }
                i4++;
            }
            FoodInfo[] foodInfoArr = meshInfo.foodInfos;
            int i5 = meshInfo.foodIndex;
            for (int i6 = 0; i6 < i5; i6++) {
                FoodInfo foodInfo = foodInfoArr[i6];
                if (foodInfo.isNormal()) {
                    float f16 = foodInfo.posX;
                    float f17 = foodInfo.posY;
                    if (((float) Math.sqrt(((this.headX - f16) * (this.headX - f16)) + ((this.headY - f17) * (this.headY - f17)))) < this.eatRadius) {
                        foodInfo.moveTo(this.headX + (this.snake.moveInfo.deltaX * SnakeConfig.pushDistance * 1.5f), this.headY + (this.snake.moveInfo.deltaY * SnakeConfig.pushDistance * 1.5f));
                        foodInfo.status = 2;
                        this.snake.onEatFood();
                        this.listener.onSnakeUpdated(this.snake);
                    }
                }
            }
            FoodInfo[] foodInfoArr2 = meshInfo.wreckInfos;
            int i7 = meshInfo.wreckIndex;
            for (int i8 = 0; i8 < i7; i8++) {
                FoodInfo foodInfo2 = foodInfoArr2[i8];
                if (foodInfo2.isNormal()) {
                    float f18 = foodInfo2.posX;
                    float f19 = foodInfo2.posY;
                    float sqrt4 = (float) Math.sqrt(((this.headX - f18) * (this.headX - f18)) + ((this.headY - f19) * (this.headY - f19)));
                    if (sqrt4 < this.eatRadius) {
                        foodInfo2.moveTo(this.headX + (this.snake.moveInfo.deltaX * SnakeConfig.pushDistance * 1.5f), this.headY + (this.snake.moveInfo.deltaY * SnakeConfig.pushDistance * 1.5f));
                        foodInfo2.status = 2;
                        this.snake.onEatWreck();
                        this.listener.onSnakeUpdated(this.snake);
                    } else {
                        SnakeInfo snakeInfo4 = this.snake;
                        if (snakeInfo4.isSnakeAi && sqrt4 < this.nearestWreckDist) {
                            this.nearestWreckDist = sqrt4;
                            this.nearestWreckX = f18;
                            this.nearestWreckY = f19;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the column to the left, including its diagonal neighbours above and below.
     */
    private void checkLeftCell(int i) {
        int i2 = i - 1;
        checkCollisions(i2);
        checkRowBelow(i2);
        checkRowAbove(i2);
    }

    private void checkRightCell(int i) {
        int i2 = i + 1;
        checkCollisions(i2);
        checkRowBelow(i2);
        checkRowAbove(i2);
    }

    /**
     * Indices past the last of the 256 cells are skipped.
     */
    private void checkRowAbove(int i) {
        int i2 = i + 16;
        if (i2 < gridCellCount) {
            checkCollisions(i2);
        }
    }

    private void checkRowBelow(int i) {
        int i2 = i - 16;
        if (i2 >= 0) {
            checkCollisions(i2);
        }
    }

    /**
     * Steering priority depends on whether the nearest snake is closer than the nearest wall.
     * Snakes within 3 body widths, walls within 6 body widths and wrecks within edgeMargin are
     * acted on, in that order of checks; otherwise the snake wanders.
     */
    private void decideMove() {
        SnakeInfo snakeInfo = this.snake;
        if (snakeInfo.snakeStatus.active && snakeInfo.isSnakeAi) {
            float f = this.headX;
            float f2 = boundLeft;
            float f3 = this.headY;
            float f4 = boundTop;
            float f5 = boundRight;
            float f6 = this.headY;
            float f7 = boundBottom;
            float min = Math.min(Math.min(Math.min(f - f2, f5 - f), f4 - f3), f3 - f7);
            float f8 = this.snake.bodyInfo.bodyGlWith;
            float f9 = 6.0f * f8;
            float f10 = f8 * 3.0f;
            if (this.nearestSnakeDist < min) {
                if (this.nearestSnakeDist <= f10) {
                    steerToSnake();
                    return;
                } else if (min <= f9) {
                    // The last argument is the full height of the arena, not the distance to the
                    // bottom, so the bottom case matches only when they are equal.
                    steerFromWall(min, this.headX - f2, f4 - this.headY, f5 - this.headX, f6 - f7);
                    return;
                } else if (this.nearestWreckDist < edgeMargin) {
                    steerToWreck();
                    return;
                }
            } else if (min <= f9) {
                steerFromWall(min, this.headX - f2, f4 - this.headY, f5 - this.headX, f6 - f7);
                return;
            } else if (this.nearestSnakeDist <= f10) {
                steerToSnake();
                return;
            } else if (this.nearestWreckDist < edgeMargin) {
                steerToWreck();
                return;
            }
            wander();
        }
    }

    /**
     * Kills the snake when its head comes within 0.6 body widths of any bound.
     */
    private boolean isInsideArena() {
        SnakeInfo snakeInfo = this.snake;
        float f = 0.6f * snakeInfo.bodyInfo.bodyGlWith;
        float f2 = this.headX;
        if (f2 >= boundLeft + f && f2 <= boundRight - f) {
            float f3 = this.headY;
            if (f3 <= boundTop - f && f3 >= boundBottom + f) {
                return true;
            }
        }
        resolveDeath(snakeInfo, null);
        return false;
    }

    /**
     * Nothing happens while either snake is still in its post-respawn cooldown. Otherwise a wreck
     * is left, the player loss or a kill is reported, and the snake is reset.
     */
    private void resolveDeath(SnakeInfo snakeInfo, SnakeInfo snakeInfo2) {
        if (snakeInfo.snakeStatus.cooldown > 0) {
            return;
        }
        if (snakeInfo2 != null && snakeInfo2.snakeStatus.cooldown > 0) {
            return;
        }
        this.foodWorld.addWreck(snakeInfo);
        if (!snakeInfo.isSnakeAi) {
            this.listener.onGameOver();
        } else if (snakeInfo2 != null) {
            snakeInfo2.recordKill();
            if (!snakeInfo2.isSnakeAi) {
                this.listener.onKilledChanged();
            }
        }
        snakeInfo.die();
    }

    /**
     * A wall turn already in progress is not restarted. The wall matched by exact float equality
     * with the minimum decides the new heading.
     */
    private void steerFromWall(float f, float f2, float f3, float f4, float f5) {
        float f6;
        MoveInfo moveInfo = this.snake.moveInfo;
        if (moveInfo.cur_direction != moveInfo.target_rad && moveInfo.changeDirectionType == 2) {
            return;
        }
        if (f == f2) {
            f6 = 0.0f;
        } else if (f == f3) {
            f6 = (float) Math.toRadians(270.0d);
        } else if (f == f4) {
            f6 = (float) Math.toRadians(180.0d);
        } else {
            f6 = f == f5 ? (float) Math.toRadians(90.0d) : 0.0f;
        }
        this.snake.moveInfo.setTargetRad(f6);
        this.snake.moveInfo.changeDirectionType = 2;
    }

    /**
     * Heads straight away from the other snake. angleBetween gives a value from 0 to pi, so it is
     * mirrored to 2 pi minus the angle when dy is below zero.
     */
    private void steerToSnake() {
        float f = this.headY - this.nearestSnakeY;
        float angleBetween = MathUtil.angleBetween(this.headX - this.nearestSnakeX, f, 1.0f, 0.0f);
        if (f < 0.0f) {
            angleBetween = (float) (6.283185307179586d - angleBetween);
        }
        this.snake.moveInfo.setTargetRad(angleBetween);
        this.snake.moveInfo.changeDirectionType = 1;
    }

    /**
     * A turn in progress toward the same wreck is left alone.
     */
    private void steerToWreck() {
        MoveInfo moveInfo = this.snake.moveInfo;
        if (moveInfo.target_rad != moveInfo.cur_direction && moveInfo.changeDirectionType == 3 && moveInfo.dirTargetX == this.nearestWreckX && moveInfo.dirTargetY == this.nearestWreckY) {
            return;
        }
        float f = this.nearestWreckY - this.headY;
        float angleBetween = MathUtil.angleBetween(this.nearestWreckX - this.headX, f, 1.0f, 0.0f);
        if (f < 0.0f) {
            angleBetween = (float) (6.283185307179586d - angleBetween);
        }
        this.snake.moveInfo.setTargetRad(angleBetween);
        this.snake.updateStatus();
        MoveInfo moveInfo2 = this.snake.moveInfo;
        moveInfo2.changeDirectionType = 3;
        moveInfo2.dirTargetX = this.nearestWreckX;
        moveInfo2.dirTargetY = this.nearestWreckY;
    }

    /**
     * Each frame there is a 2% chance of a random heading, and about a 0.6% chance to start or a
     * 0.2% chance to stop boosting.
     */
    private void wander() {
        // The instance serves every snake, so the flag is read from this snake's own mode.
        this.boosting = this.snake.snakeStatus.mode != 1;
        int nextInt = this.random.nextInt(100);
        if (nextInt == 1 || nextInt == 2) {
            this.snake.moveInfo.setTargetRad((float) Math.toRadians(this.random.nextInt(360)));
        }
        int nextInt2 = this.random.nextInt(1000);
        if (!this.boosting && nextInt2 <= 5) {
            this.snake.updateStatus();
            this.boosting = true;
        }
        int nextInt3 = this.random.nextInt(1000);
        if (this.boosting && nextInt3 <= 1) {
            this.snake.snakeStatus.resetMode();
            this.boosting = false;
        }
    }

    public void update(SnakeInfo snakeInfo) {
        if (snakeInfo.snakeStatus.active) {
            this.snake = snakeInfo;
            PointInfo headPoint = snakeInfo.bodyInfo.getHeadPoint();
            this.headX = headPoint.posX;
            this.headY = headPoint.posY;
            if (isInsideArena()) {
                this.eatRadius = this.snake.bodyInfo.bodyGlWith + this.eatPadding;
                float f = this.headX;
                float f2 = this.headY;
                int cellIndex = SnakeMeshGrid.cellIndex(f, f2);
                this.nearestSnakeDist = 10000.0f;
                this.nearestWreckDist = 10000.0f;
                // The grid has 16 cells per row; check the cell and its neighbours
                checkCollisions(cellIndex);
                checkRowBelow(cellIndex);
                checkRowAbove(cellIndex);
                if (cellIndex % 16 != 0) {
                    checkLeftCell(cellIndex);
                }
                if ((cellIndex + 1) % 16 != 0) {
                    checkRightCell(cellIndex);
                }
                decideMove();
            }
        }
    }
}
