/*
 * Runs per-snake steering and contact checks over a 16-by-16 spatial grid, one snake per update
 * call. update loads the snake's head into shared fields and kills the snake if it left the arena.
 * It then scans the head's cell and up to eight neighbours through checkCollisions, which resolves
 * body contacts, eats food and wrecks, and records the nearest foreign body point and wreck.
 * decideMove then picks body avoidance, a turn from a wall, a wreck chase or random wandering.
 * Each update overwrites the per-snake fields, so one instance can serve every snake in turn.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.module.game.SnakeSurfaceView;
import com.dalvozo.worm.module.game.food.FoodInfo;
import com.dalvozo.worm.module.game.food.FoodManager;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.Random;

public class SnakeAi {
    /**
     * Arena bounds in GL units, fixed when the class loads; each side sits four cells from the
     * origin, and isInsideArena, decideMove and the respawn code in SnakeManager all measure
     * against them.
     */
    public static float boundBottom = -SnakeConfig.gridScaleX * MathUtil.cellHeight;
    public static float boundLeft = -SnakeConfig.gridScaleY * MathUtil.cellWidth;
    public static float boundRight = SnakeConfig.gridScaleY * MathUtil.cellWidth;
    public static float boundTop = SnakeConfig.gridScaleX * MathUtil.cellHeight;
    /**
     * Total cells in the grid, 16 rows of 16; checkRowAbove uses it to drop indices past the top
     * row.
     */
    private static int gridCellCount = 256;
    /**
     * decideMove only chases wrecks closer than 40 dp, converted to GL units.
     */
    private static final float edgeMargin = MathUtil.pixelToGlX(DisplayUtil.dpToPx(40.0f));
    private float headX;
    private float headY;
    private SnakeInfo snake;
    private SnakeMeshGrid grid;
    private FoodManager foodWorld;
    private SnakeSurfaceView.GameEventListener listener;
    private float eatRadius;
    /**
     * 10000 means nothing was found; update resets both nearest distances to it before each scan,
     * so the previous snake's targets never carry over.
     */
    private float nearestSnakeDist = 10000.0f;
    private float nearestWreckDist = 10000.0f;
    private float nearestSnakeX;
    private float nearestSnakeY;
    private float nearestWreckX;
    private float nearestWreckY;
    private Random random = new Random();
    /**
     * Extra reach that update adds to the body width to form eatRadius.
     */
    private float eatPadding = MathUtil.pixelToGlX(SnakeConfig.paddingPx) * 6.0f;

    public SnakeAi(SnakeMeshGrid snakeMeshGrid, FoodManager foodManager, SnakeSurfaceView.GameEventListener gameEventListener) {
        this.grid = snakeMeshGrid;
        this.foodWorld = foodManager;
        this.listener = gameEventListener;
    }

    /**
     * Scans one grid cell against the current snake's head: first the body points of other active
     * snakes for contact, then food and wreck items within eatRadius. A contact resolves a death
     * and returns at once, so no food in that cell is eaten on that scan. Does nothing for an
     * inactive snake.
     */
    private void checkCollisions(int cellIndex) {
        if (this.snake.snakeStatus.active) {
            MeshInfo meshInfo = this.grid.cells[cellIndex];
            PointInfo[] pointInfoArr = meshInfo.bodyInfos;
            int bodyCount = meshInfo.bodyIndex;
            int index = 0;
            while (true) {
                if (index >= bodyCount) {
                    break;
                }
                PointInfo pointInfo = pointInfoArr[index];
                SnakeInfo other = pointInfo.snakeInfo;
                // Points of the snake itself and of inactive snakes are skipped.
                if (!other.equals(this.snake) && other.snakeStatus.active) {
                    float pointX = pointInfo.posX;
                    float pointY = pointInfo.posY;
                    float distance = (float) Math.sqrt(((this.headX - pointX) * (this.headX - pointX)) + ((this.headY - pointY) * (this.headY - pointY)));
                    // Contact uses 80% of the two widths combined; for widths 0.05 and 0.03 the
                    // head must come within 0.064 of the point.
                    float touchDistance = (other.bodyInfo.bodyGlWith + this.snake.bodyInfo.bodyGlWith) * 0.8f;
                    if (distance <= touchDistance) {
                        PointInfo headPoint = other.bodyInfo.getHeadPoint();
                        float otherHeadX = headPoint.posX;
                        float otherHeadY = headPoint.posY;
                        // Head-on collision: the snake whose head is farther from the other's neck dies
                        if (otherHeadX == pointX && otherHeadY == pointY) {
                            // A touched point equal to the other's head counts as head to head;
                            // each head is then measured against the other's neck, the second
                            // point of its body.
                            PointInfo otherNeck = other.bodyInfo.pointArray.get(1);
                            PointInfo neck = this.snake.bodyInfo.pointArray.get(1);
                            float headToOtherNeck = (float) Math.sqrt(((this.headX - otherNeck.posX) * (this.headX - otherNeck.posX)) + ((this.headY - otherNeck.posY) * (this.headY - otherNeck.posY)));
                            float otherHeadToNeck = (float) Math.sqrt(((otherHeadY - neck.posY) * (otherHeadY - neck.posY)) + ((otherHeadX - neck.posX) * (otherHeadX - neck.posX)));
                            // If this head is nearer the other's neck, control falls through and
                            // this snake dies; if farther, only the other dies; on an exact tie
                            // both deaths are resolved, this snake's first.
                            if (!(headToOtherNeck < otherHeadToNeck)) {
                                if (!(headToOtherNeck > otherHeadToNeck)) {
                                    resolveDeath(this.snake, other);
                                }
                                resolveDeath(other, this.snake);
                                return;
                            }
                        }
                        resolveDeath(this.snake, other);
                        return;
                    }
                    // The nearest distance is stored and compared with the touch radius subtracted.
                    if (this.snake.isSnakeAi && this.snake.isPointInView(pointX, pointY) && distance - touchDistance < this.nearestSnakeDist) {
                        // Only AI snakes track this, and only for points inside their view cone.
                        this.nearestSnakeDist = distance - touchDistance;
                        this.nearestSnakeX = pointX;
                        this.nearestSnakeY = pointY;
                    }
                }
                index++;
            }
            FoodInfo[] foodInfoArr = meshInfo.foodInfos;
            int foodCount = meshInfo.foodIndex;
            for (int i = 0; i < foodCount; i++) {
                FoodInfo foodInfo = foodInfoArr[i];
                if (foodInfo.isNormal()) {
                    float foodX = foodInfo.posX;
                    float foodY = foodInfo.posY;
                    // Food inside eatRadius is not removed here: it is moved 1.5 push distances
                    // ahead of the head along the current step and marked animating, then the
                    // snake's growth and the listener are updated.
                    if (((float) Math.sqrt(((this.headX - foodX) * (this.headX - foodX)) + ((this.headY - foodY) * (this.headY - foodY)))) < this.eatRadius) {
                        foodInfo.moveTo(this.headX + (this.snake.moveInfo.deltaX * SnakeConfig.pushDistance * 1.5f), this.headY + (this.snake.moveInfo.deltaY * SnakeConfig.pushDistance * 1.5f));
                        foodInfo.status = FoodInfo.STATUS_ANIMING;
                        this.snake.onEatFood();
                        this.listener.onSnakeUpdated(this.snake);
                    }
                }
            }
            FoodInfo[] wreckInfoArr = meshInfo.wreckInfos;
            int wreckCount = meshInfo.wreckIndex;
            for (int i = 0; i < wreckCount; i++) {
                FoodInfo wreck = wreckInfoArr[i];
                if (wreck.isNormal()) {
                    float wreckX = wreck.posX;
                    float wreckY = wreck.posY;
                    float wreckDistance = (float) Math.sqrt(((this.headX - wreckX) * (this.headX - wreckX)) + ((this.headY - wreckY) * (this.headY - wreckY)));
                    // Wrecks follow the same eat rule as food; those out of reach can still become
                    // the nearest-wreck target of an AI snake.
                    if (wreckDistance < this.eatRadius) {
                        wreck.moveTo(this.headX + (this.snake.moveInfo.deltaX * SnakeConfig.pushDistance * 1.5f), this.headY + (this.snake.moveInfo.deltaY * SnakeConfig.pushDistance * 1.5f));
                        wreck.status = FoodInfo.STATUS_ANIMING;
                        this.snake.onEatWreck();
                        this.listener.onSnakeUpdated(this.snake);
                    } else {
                        if (this.snake.isSnakeAi && wreckDistance < this.nearestWreckDist) {
                            this.nearestWreckDist = wreckDistance;
                            this.nearestWreckX = wreckX;
                            this.nearestWreckY = wreckY;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the cell to the left and the cells above and below it, the left column of the 3-by-3
     * block; update calls it only when the head is not in column 0.
     */
    private void checkLeftCell(int cellIndex) {
        int leftIndex = cellIndex - 1;
        checkCollisions(leftIndex);
        checkRowBelow(leftIndex);
        checkRowAbove(leftIndex);
    }

    /**
     * Checks the right column of the 3-by-3 block; update calls it only when the head is not in
     * column 15.
     */
    private void checkRightCell(int cellIndex) {
        int rightIndex = cellIndex + 1;
        checkCollisions(rightIndex);
        checkRowBelow(rightIndex);
        checkRowAbove(rightIndex);
    }

    /**
     * Indices past the last of the 256 cells are skipped.
     */
    private void checkRowAbove(int cellIndex) {
        int aboveIndex = cellIndex + 16;
        if (aboveIndex < gridCellCount) {
            checkCollisions(aboveIndex);
        }
    }

    /**
     * Indices below zero, the row under row 0, are skipped.
     */
    private void checkRowBelow(int cellIndex) {
        int belowIndex = cellIndex - 16;
        if (belowIndex >= 0) {
            checkCollisions(belowIndex);
        }
    }

    /**
     * Chooses one steering action per update for an active AI snake; min is the head's distance to
     * the nearest wall. When a body is nearer than any wall, a body within three widths wins over
     * a wall within six widths; otherwise the wall wins. A wreck is chased only when neither
     * fires, and wander runs when nothing matched. Example: width 0.05, nearest body 0.12, nearest
     * wall 0.2: the body is nearer and within 0.15, so steerToSnake runs.
     */
    private void decideMove() {
        if (this.snake.snakeStatus.active && this.snake.isSnakeAi) {
            float min = Math.min(Math.min(Math.min(this.headX - boundLeft, boundRight - this.headX), boundTop - this.headY), this.headY - boundBottom);
            float bodyWidth = this.snake.bodyInfo.bodyGlWith;
            float wallRange = 6.0f * bodyWidth;
            float snakeRange = bodyWidth * 3.0f;
            if (this.nearestSnakeDist < min) {
                if (this.nearestSnakeDist <= snakeRange) {
                    steerToSnake();
                    return;
                } else if (min <= wallRange) {
                    steerFromWall(min, this.headX - boundLeft, boundTop - this.headY, boundRight - this.headX, this.headY - boundBottom);
                    return;
                } else if (this.nearestWreckDist < edgeMargin) {
                    steerToWreck();
                    return;
                }
            } else if (min <= wallRange) {
                steerFromWall(min, this.headX - boundLeft, boundTop - this.headY, boundRight - this.headX, this.headY - boundBottom);
                return;
            } else if (this.nearestSnakeDist <= snakeRange) {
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
     * The head counts as outside once it comes within 0.6 body widths of any bound; such a snake
     * dies with no killer, and the false result tells update to skip the scan.
     */
    private boolean isInsideArena() {
        float margin = 0.6f * this.snake.bodyInfo.bodyGlWith;
        if (this.headX >= boundLeft + margin && this.headX <= boundRight - margin) {
            if (this.headY <= boundTop - margin && this.headY >= boundBottom + margin) {
                return true;
            }
        }
        resolveDeath(this.snake, null);
        return false;
    }

    /**
     * A cooldown on either snake cancels the death entirely; updateRespawns gives revived snakes a
     * 60-call cooldown. Otherwise a wreck is added for the dead snake and a dead player ends the
     * game. When an AI snake dies with a killer, the kill is credited, and the listener is told
     * when the killer is the player.
     */
    private void resolveDeath(SnakeInfo dead, SnakeInfo killer) {
        if (dead.snakeStatus.cooldown > 0) {
            return;
        }
        if (killer != null && killer.snakeStatus.cooldown > 0) {
            return;
        }
        this.foodWorld.addWreck(dead);
        if (!dead.isSnakeAi) {
            this.listener.onGameOver();
        } else if (killer != null) {
            killer.recordKill();
            if (!killer.isSnakeAi) {
                this.listener.onKilledChanged();
            }
        }
        dead.die();
    }

    /**
     * Heads away from the nearest wall: left wall gives 0, top 270°, right 180° and bottom 90°,
     * with ties settled in that order. A border turn still in progress is left alone, so the
     * target is not reset on every update.
     */
    private void steerFromWall(float min, float toLeft, float toTop, float toRight, float toBottom) {
        float heading;
        MoveInfo moveInfo = this.snake.moveInfo;
        if (moveInfo.cur_direction != moveInfo.target_rad && moveInfo.changeDirectionType == MoveInfo.DIR_TYPE_BORDER) {
            return;
        }
        if (min == toLeft) {
            heading = 0.0f;
        } else if (min == toTop) {
            heading = (float) Math.toRadians(270.0d);
        } else if (min == toRight) {
            heading = (float) Math.toRadians(180.0d);
        } else {
            heading = min == toBottom ? (float) Math.toRadians(90.0d) : 0.0f;
        }
        this.snake.moveInfo.setTargetRad(heading);
        this.snake.moveInfo.changeDirectionType = MoveInfo.DIR_TYPE_BORDER;
    }

    /**
     * Sets the target heading along the vector from the nearest recorded body point to the head,
     * which points away from that point; when that vector's y part is negative the angle is
     * mirrored to 2π minus itself.
     */
    private void steerToSnake() {
        float dy = this.headY - this.nearestSnakeY;
        float angleBetween = MathUtil.angleBetween(this.headX - this.nearestSnakeX, dy, 1.0f, 0.0f);
        if (dy < 0.0f) {
            angleBetween = (float) (2 * Math.PI - angleBetween);
        }
        this.snake.moveInfo.setTargetRad(angleBetween);
        this.snake.moveInfo.changeDirectionType = MoveInfo.DIR_TYPE_BODY;
    }

    /**
     * Heads for the nearest wreck and stores its coordinates as the direction target. If a wreck
     * turn toward the same coordinates is still under way, it returns early so the turn is not
     * restarted; updateStatus runs on each new wreck target.
     */
    private void steerToWreck() {
        MoveInfo moveInfo = this.snake.moveInfo;
        if (moveInfo.target_rad != moveInfo.cur_direction && moveInfo.changeDirectionType == MoveInfo.DIR_TYPE_WRECK && moveInfo.dirTargetX == this.nearestWreckX && moveInfo.dirTargetY == this.nearestWreckY) {
            return;
        }
        float dy = this.nearestWreckY - this.headY;
        float angleBetween = MathUtil.angleBetween(this.nearestWreckX - this.headX, dy, 1.0f, 0.0f);
        if (dy < 0.0f) {
            angleBetween = (float) (2 * Math.PI - angleBetween);
        }
        this.snake.moveInfo.setTargetRad(angleBetween);
        this.snake.updateStatus();
        moveInfo.changeDirectionType = MoveInfo.DIR_TYPE_WRECK;
        moveInfo.dirTargetX = this.nearestWreckX;
        moveInfo.dirTargetY = this.nearestWreckY;
    }

    /**
     * Random drift, rolled once per update. A roll of 1 or 2 out of 100 picks a new whole-degree
     * heading. When mode is 1, 6 rolls in 1000 call updateStatus. When mode is not 1, 2 rolls in
     * 1000 reset the mode, and this can happen on the same call that just called updateStatus.
     */
    private void wander() {
        // The instance serves every snake, so the flag is read from this snake's own mode.
        boolean boosting = this.snake.snakeStatus.mode != 1;
        int turnRoll = this.random.nextInt(100);
        if (turnRoll == 1 || turnRoll == 2) {
            this.snake.moveInfo.setTargetRad((float) Math.toRadians(this.random.nextInt(360)));
        }
        int boostRoll = this.random.nextInt(1000);
        if (!boosting && boostRoll <= 5) {
            this.snake.updateStatus();
            boosting = true;
        }
        int stopRoll = this.random.nextInt(1000);
        if (boosting && stopRoll <= 1) {
            this.snake.snakeStatus.resetMode();
        }
    }

    /**
     * Entry point for one snake per frame. The head position and eatRadius must be set and both
     * nearest distances reset before the scans, and decideMove must come after them because it
     * reads what the scans recorded.
     */
    public void update(SnakeInfo snakeInfo) {
        if (snakeInfo.snakeStatus.active) {
            this.snake = snakeInfo;
            PointInfo headPoint = snakeInfo.bodyInfo.getHeadPoint();
            this.headX = headPoint.posX;
            this.headY = headPoint.posY;
            if (isInsideArena()) {
                this.eatRadius = this.snake.bodyInfo.bodyGlWith + this.eatPadding;
                int cellIndex = SnakeMeshGrid.cellIndex(this.headX, this.headY);
                this.nearestSnakeDist = 10000.0f;
                this.nearestWreckDist = 10000.0f;
                // The grid has 16 cells per row; check the cell and its neighbours
                checkCollisions(cellIndex);
                checkRowBelow(cellIndex);
                checkRowAbove(cellIndex);
                // Column checks keep the scan from wrapping across rows: for cell 17 it covers 1,
                // 17, 33, 0, 16, 32, 2, 18 and 34, but for cell 16, in column 0, the left column
                // is skipped.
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
