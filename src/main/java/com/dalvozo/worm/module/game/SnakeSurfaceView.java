/*
 * Hosts the snake game on an OpenGL ES 2.0 surface that redraws continuously. The inner
 * GameRenderer runs on the GL thread, where it spawns or restarts the player. Each frame it moves
 * the player, moves the camera after it, updates and draws food and snakes, and runs the AI.
 * Touches steer the player through the joystick view, a java.util.Timer counts down for game type
 * 2, and GameListener forwards game events to the info overlay. The threads coordinate through
 * plain fields such as over, needReset, revive and timerPaused, which the GL thread reads at the
 * start of each frame.
 */
package com.dalvozo.worm.module.game;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dalvozo.worm.util.GameStatsTracker;
import com.dalvozo.worm.module.game.food.FoodManager;
import com.dalvozo.worm.module.game.food.FoodSpawner;
import com.dalvozo.worm.module.game.gl.ProgramCache;
import com.dalvozo.worm.module.game.map.MapRectRenderer;
import com.dalvozo.worm.module.game.snake.SnakeAi;
import com.dalvozo.worm.module.game.snake.SnakeConfig;
import com.dalvozo.worm.module.game.snake.SnakeFactory;
import com.dalvozo.worm.module.game.snake.SnakeInfo;
import com.dalvozo.worm.module.game.snake.SnakeManager;
import com.dalvozo.worm.module.game.snake.SnakeMeshGrid;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.game.util.MathUtil;
import com.dalvozo.worm.module.game.util.MatrixUtil;
import com.dalvozo.worm.module.login.LoginHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SnakeSurfaceView extends GLSurfaceView {

    private Context context;
    private SnakeManager snakeWorld;
    private FoodManager foodManager;
    private FoodSpawner foodRegistry;
    private GameInfoView infoView;
    MapRectRenderer background;
    GameRenderer renderer;
    int touchSlop;
    SnakeAi snakeController;
    private GameEventListener listener;
    RouletteView rouletteView;
    /**
     * World position the camera is centred on; set to the player's start point on each spawn and
     * advanced by the player's step every frame.
     */
    float playerX = 0;
    float playerY = 0;
    private SnakeMeshGrid board;
    private SnakeInfo playerSnake;
    /**
     * Holds the player first, then the manager's snakes; rebuilt on every spawn or restart and
     * sent to the ranking.
     */
    private ArrayList<SnakeInfo> snakes = new ArrayList<>();
    /**
     * Set by onGameOver; while it is true, frames kill the active player, and it is cleared only
     * when a reset is handled on the GL thread.
     */
    private boolean over = false;
    /**
     * Set by revive so that the next restart uses reviveLength instead of the default length of 5.
     */
    private boolean revive = false;

    private int gameType;
    private Timer timer;
    /**
     * Seconds left in the countdown, written by the timer task and by the reset and resume
     * methods.
     */
    int remainTime;
    /**
     * While true, the countdown task keeps showing the time but stops decrementing it.
     */
    private boolean timerPaused = false;
    /**
     * Length the player restarts with after a revive; set back to 5 once used.
     */
    private int reviveLength = 5;

    public SnakeSurfaceView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SnakeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Must come before setRenderer so that the GL thread creates an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        renderer = new GameRenderer();
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // speedScale is static and shared, so each new view and each reset sets it back to 1.
        SnakeConfig.speedScale = 1f;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        listener = new GameListener();
        gameType = GameSettings.getGameType();
        // infoView is still null here, so the countdown runs but no time text appears until the
        // first tick after setGameInfoView.
        resetTimer();
    }

    private void pauseTimer() {
        timerPaused = true;
    }

    /**
     * For game type 2 this restarts the countdown at 300 seconds; other types only clear the time
     * text and leave any running timer alone.
     */
    private void resetTimer() {
        // Game type 2 is played against a countdown.
        if (gameType == 2) {
            cancelTimer();
            remainTime = 300;
            if (infoView != null) {
                infoView.setTime("");
            }
            startTimer();
        } else {
            if (infoView != null) {
                infoView.setTime("");
            }
        }
    }

    private void startTimer() {
        timerPaused = false;
        timer = new Timer();
        // First tick after one second, then one per second, on the Timer's own thread.
        timer.schedule(new CountdownTask(), 1000L, 1000L);
    }

    /**
     * Only sets flags; the respawn itself happens in the next onDrawFrame through restartGame.
     * Recording the body count now lets the revived snake keep its length, and clearing
     * timerPaused lets the countdown continue.
     */
    public void revive() {
        revive = true;
        if (playerSnake != null) {
            reviveLength = playerSnake.bodyInfo.getBodyCount();
        }

        timerPaused = false;
        renderer.needReset = true;
    }

    public boolean isOver() {
        return over;
    }

    /**
     * Pairs with resumeCountdown, which reads this value back from preferences.
     */
    public void saveRemainTime() {
        GameSettings.saveRemainTime(remainTime);
    }

    public void stopBoost() {
        // playerSnake is null until the GL thread spawns the first player, so boost requests
        // before that are ignored.
        if (playerSnake != null) {
            playerSnake.snakeStatus.resetMode();
        }
    }

    public void startBoost() {
        if (playerSnake != null) {
            playerSnake.updateStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (rouletteView != null) {
                    // Offset of the touch from the joystick centre, in screen pixels.
                    float angledX = x - rouletteView.getCenterX();
                    // Measures the touch from the screen bottom so the Y offset grows upward,
                    // matching the angle convention of the joystick and the snake.
                    float angledY = DisplayUtil.getScreenHeight() - y - rouletteView.getCenterY();
                    float radius = (float) Math.sqrt(angledX * angledX + angledY * angledY);
                    // Angle from the positive X axis, e.g. a touch straight right of the centre
                    // gives 0.
                    float angle = MathUtil.angleBetween(angledX, angledY, 1, 0);
                    // Rectify the angle.
                    if (angledY < 0) {
                        // Touches below the centre take 2π minus the angle, so downward directions
                        // get angles past π instead of repeating those above.
                        angle = (float) ((2 * Math.PI) - angle);
                    }
                    // Update the snake's direction.
                    if (playerSnake != null) {
                        // The heading is set even when the touch is far outside the disc; only the
                        // knob's drawn distance is clamped.
                        playerSnake.moveInfo.setTargetRad(angle);
                    }
                    // Update the roulette UI.
                    rouletteView.updatePointer(radius, angle);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (rouletteView != null) {
                    // Releasing recentres the knob but leaves the snake's target heading as it
                    // was.
                    rouletteView.updatePointer(0, 0);
                }
                break;
            default:
                // Other actions, including ACTION_DOWN, are consumed without steering, so steering
                // starts with the first move event.
                return true;
        }
        return true;
    }

    public void setGameInfoView(GameInfoView view) {
        infoView = view;
        // Loads the ranking for the game type read at construction; the view must be non-null
        // because rankView is reached directly.
        infoView.rankView.loadRanking(gameType);
    }

    public void setRouletteView(RouletteView view) {
        rouletteView = view;
    }

    /**
     * Restarts the countdown from the seconds saved by saveRemainTime (300 if none were saved) and
     * shows them at once, but only for game type 2 and only while the game is not over.
     */
    public void resumeCountdown() {
        if (gameType == 2 && !over) {
            cancelTimer();
            remainTime = GameSettings.getRemainTime();
            String time = GameSettings.formatTime(remainTime);
            if (infoView != null) {
                infoView.setTime(time);
            }
            startTimer();
        }
    }

    public void cancelTimer() {
        try {
            if (timer != null) {
                // Timer.cancel stops future ticks; nulling the field makes a later cancel call
                // skip it.
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * As with revive, the rebuild is deferred to the GL thread; clearing revive makes the restart
     * use the default length of 5.
     */
    public void resetGame() {
        revive = false;
        renderer.needReset = true;
        SnakeConfig.speedScale = 1f;
        resetTimer();
    }

    /**
     * Runs on the Timer thread once a second: ends the game when time runs out, shows the
     * remaining time, then counts down unless paused.
     */
    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // Once time reaches zero the game ends; ticks while it is over do not end it again.
            if (remainTime <= 0) {
                // Clamped so the formatted time never goes negative.
                remainTime = 0;
                if (infoView != null && !over) {
                    listener.onGameOver();
                }
            }
            String time = GameSettings.formatTime(remainTime);
            if (infoView != null) {
                infoView.setTime(time);
            }
            // After game over, pauseTimer stops the decrement, so the display stays at "00:00".
            if (!timerPaused) {
                remainTime--;
            }
        }
    }

    class GameListener implements GameEventListener {

        @Override
        public void onGameOver() {
            // Does nothing until both the overlay and a player exist. Setting over makes the next
            // frame kill the player, and pausing freezes the countdown.
            if (infoView != null && playerSnake != null) {
                // The score fills the length slot of the game-over panel and the verified level
                // fills the killed slot.
                infoView.showGameOver(gameType, playerSnake.getScore(), playerSnake.snakeStatus.getVerifiedLevel());
                over = true;
                pauseTimer();

                // report game result.
                GameStatsTracker.getInstance().reportGameOver();
            }
        }

        @Override
        public void onSnakeUpdated(SnakeInfo snakeInfo) {
            // Only non-AI snakes update the overlay's length text.
            if (infoView != null && !snakeInfo.isSnakeAi) {
                infoView.setLength(snakeInfo.getScore());
            }
        }

        @Override
        public void onKilledChanged() {
            if (infoView != null) {
                // Requires playerSnake to be set; initGame and restartGame call this only after
                // assigning it.
                infoView.setKilled(playerSnake.snakeStatus.getLevel());
                GameStatsTracker.getInstance().reportKill();
            }
        }

        @Override
        public void onRankUpdated(ArrayList<SnakeInfo> rankList) {
            if (infoView != null) {
                infoView.setRank(rankList);
            }
        }
    }

    /**
     * Callbacks through which the renderer and SnakeAi report game events.
     */
    public interface GameEventListener{
        // Game Over!
        void onGameOver();

        // A snake changed its length.
        void onSnakeUpdated(SnakeInfo snakeInfo);

        // Killed changed.
        void onKilledChanged();

        // Score Rank update.
        void onRankUpdated(ArrayList<SnakeInfo> rankList);
    }

    /**
     * Owns the per-frame game loop on the GL thread; needReset is written from other threads and
     * handled at the start of the next frame.
     */
    class GameRenderer implements Renderer {

        /**
         * Counts frames so the ranking is pushed once every 60 frames.
         */
        int frameCounter = 0;

        boolean needReset = false;

        private void spawnPlayer() {
            // init
            SnakeConfig.speedScale = 1f;
            // First game: a player of length 5 with no previous body node, and a new snake manager
            // built around it.
            playerSnake = SnakeFactory.createPlayerSnake(LoginHelper.getUserInfo().nickname,
                    5, null);
            snakeWorld = new SnakeManager(playerSnake);
            snakes.clear();
            snakes.add(playerSnake);
            // The player is added first, so it is always at index 0.
            snakes.addAll(snakeWorld.snakes);
            initGame();
        }

        private void initGame() {
            // init
            board = new SnakeMeshGrid();
            background = new MapRectRenderer(context);
            foodManager = new FoodManager(board);
            foodRegistry = new FoodSpawner();
            // The AI shares the board, food manager and listener that the renderer uses.
            snakeController = new SnakeAi(board, foodManager, listener);
            playerX = playerSnake.bodyInfo.initX;
            playerY = playerSnake.bodyInfo.initY;
            frameCounter = 0;
            // Refreshes the overlay's length, kills and ranking at once instead of waiting up to
            // 60 frames.
            listener.onSnakeUpdated(playerSnake);
            listener.onKilledChanged();
            listener.onRankUpdated(snakes);
        }

        /**
         * Resets the existing board, manager and food instead of building new ones as spawnPlayer
         * does; if there is no player yet, for example after onSurfaceCreated cleared it, it does
         * a full spawn instead.
         */
        private void restartGame() {
            // restart
            if (playerSnake == null) {
                spawnPlayer();
                return;
            }
            SnakeConfig.speedScale = 1f;
            int length = 5;
            // A revive keeps the recorded length once; then the flags return to their defaults, so
            // a later plain reset starts at 5 again.
            if (revive) {
                length = reviveLength;
                revive = false;
                reviveLength = 5;
            }
            playerSnake = SnakeFactory.createPlayerSnake(LoginHelper.getUserInfo().nickname,
                    length, playerSnake.bodyNode);
            snakeWorld.resetSnakes(playerSnake);
            snakes.clear();
            snakes.add(playerSnake);
            snakes.addAll(snakeWorld.snakes);
            board.updateCells();
            foodManager.clear();
            foodRegistry.respawnAll();
            snakeController = new SnakeAi(board, foodManager, listener);
            playerX = playerSnake.bodyInfo.initX;
            playerY = playerSnake.bodyInfo.initY;
            frameCounter = 0;
            listener.onSnakeUpdated(playerSnake);
            listener.onKilledChanged();
            listener.onRankUpdated(snakes);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Prepare the drawing frame
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Update the game.

            // Game Over and waiting for a reborn
            if (over && playerSnake.snakeStatus.active) {
                // Guarded by active so that die runs only on a live player while the game is over.
                playerSnake.die();
            }
            // Game finish, restart a new game again
            if (needReset) {
                // over is cleared here on the GL thread, in the same step as the restart, so the
                // next frame cannot kill the new player.
                over = false;
                needReset = false;
                restartGame();
            }

            // Player
            board.resetIndices();
            playerSnake.moveAndEat(foodManager);
            /**
             * Modify the coordinates of player
             */
            playerX += (playerSnake.moveInfo.deltaX * playerSnake.snakeStatus.mode);
            playerY += (playerSnake.moveInfo.deltaY * playerSnake.snakeStatus.mode);
            /**
             * Modify the vision.
             * The camera follows the player from above, with the positive Y-axis up.
             */
            MatrixUtil.setCamera(playerX * SnakeConfig.speedScale,
                    playerY * SnakeConfig.speedScale,
                    20f,
                    playerX * SnakeConfig.speedScale,
                    playerY * SnakeConfig.speedScale,
                    0f,
                    0f,
                    1.0f,
                    0f);
            // Depth testing is off, so draw order sets layering; the background goes first and
            // everything later in the frame draws over it.
            background.draw();

            //-------------- Draws the foods ----------------
            foodRegistry.draw();
            foodManager.update();

            //-------------- Draws the snakes ----------------
            snakeWorld.updateRespawns(playerSnake);
            snakeWorld.updateSnakes(board, foodManager);
            playerSnake.updateVertices();

            //-------------- Draws all entities ----------------
            foodRegistry.submitTo(board);
            foodManager.render();
            playerSnake.bodyInfo.forEachPoint(board);

            // Update the ai snakes.
            snakeController.update(playerSnake);
            // The AI updates after the player's body points are on the board.
            snakeWorld.updateAi(snakeController);

            // At 60 frames per second, for example, this pushes the ranking about once a second.
            if (++frameCounter >= 60) {
                frameCounter = 0;
                listener.onRankUpdated(snakes);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Holds the aspect ratio; for a 1920×1080 surface this is about 1.78, so with the
            // ortho below the view spans about 3.56 units across and 2 units high.
            MathUtil.cellWidth = MathUtil.cellSize = width * 1.0f / height;
            MathUtil.cellHeight = 1;
            // Adjust the viewpoint.
            GLES20.glViewport(0, 0, width, height);
            float ratio = MathUtil.cellWidth;
            float cellHeight = MathUtil.cellHeight;

            // this projection matrix is applied to object coordinates
            // in the onDrawFrame() method
            MatrixUtil.setOrtho(-ratio, ratio, -cellHeight, cellHeight, 1f, 100f);
            // Camera at height 20 looking down at the origin with Y up; the near plane of 1 and
            // far plane of 100 keep the z = 0 plane in view.
            MatrixUtil.setCamera(0f, 0f, 20f, 0f, 0f, 0f, 0f, 1f, 0f);
            MatrixUtil.setRotation();

            // Begin the game automatically
            if (playerSnake == null) {
                // GLSurfaceView calls onSurfaceChanged before the first onDrawFrame, so the player
                // and board exist before any frame uses them.
                spawnPlayer();
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.45f, 0.11f, 0.11f, 0f);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_DITHER);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // A new surface can come with a new GL context in which earlier GL programs are
            // invalid, so the cache is released and the player is cleared, making onSurfaceChanged
            // start a fresh game.
            ProgramCache.getInstance().release();
            playerSnake = null;
        }
    }
}
