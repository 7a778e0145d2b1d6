/*
 * Plays GameActivity through its jobs under Robolectric. startGame clears the cached screen size,
 * loads the config, saves the game type, builds the activity and calls the renderer's surface
 * callbacks for a 1280 x 720 surface. frames then calls onDrawFrame on the test thread and idles
 * the main looper, so text views updated by the game show the new state. Private state such as the
 * player snake, snake world, food lists and listener is read by reflection through field.
 * startGame must come before any helper that uses view, and calling it again replaces controller,
 * activity and view.
 */
package com.dalvozo.worm.module.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.TestHost;
import com.dalvozo.worm.activity.GameActivity;
import com.dalvozo.worm.helper.config.SkinConfig;
import com.dalvozo.worm.helper.pref.PrefManager;
import com.dalvozo.worm.manager.ConfigManager;
import com.dalvozo.worm.module.game.food.ExtraInfo;
import com.dalvozo.worm.module.game.food.FoodInfo;
import com.dalvozo.worm.module.game.food.FoodManager;
import com.dalvozo.worm.module.game.food.FoodSpawner;
import com.dalvozo.worm.module.game.skin.SkinInfo;
import com.dalvozo.worm.module.game.snake.PointInfo;
import com.dalvozo.worm.module.game.snake.ReviveMeshGrid;
import com.dalvozo.worm.module.game.snake.SnakeInfo;
import com.dalvozo.worm.module.game.snake.SnakeManager;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.game.util.MathUtil;
import com.dalvozo.worm.module.home.mail.MailTest;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.net.handler.UploadScoreHandler;
import com.dalvozo.worm.request.ApiRequests;
import com.dalvozo.worm.stub.GameServerStub;
import com.dalvozo.worm.ui.GameOverView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** Each job of the game, run from GameActivity as HomeView starts it; the test plays the GL thread's part. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GamePlayTest {
    GameServerStub server;
    ActivityController<GameActivity> controller;
    GameActivity activity;
    SnakeSurfaceView view;

    void startGame(int gameType) throws Exception {
        server = GameServerStub.start();
        TestHost.forgetFileProviderRoots();
        // A new app reads the screen size afresh; an earlier test's app in this sandbox cached its own.
        for (String size : new String[] {"cachedWidth", "cachedHeight"}) {
            Field cached = DisplayUtil.class.getDeclaredField(size);
            cached.setAccessible(true);
            cached.setInt(null, 0);
        }
        boolean[] loaded = {false};
        // The fetch is awaited through a flag set by its callback, and the game type is saved
        // before build, so both are in place when setup runs; the timed-mode test passes 2, the
        // others 1.
        ConfigManager.getInstance().fetchConfig((json, config) -> loaded[0] = true);
        TestHost.until(() -> loaded[0]);
        GameSettings.saveGameType(gameType);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.game_view);
        // GL10 and EGLConfig are passed as null; 1280 x 720 is the surface size the renderer is
        // given.
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, 1280, 720);
    }

    /** Today's best, as another player's upload leaves it on the server. */
    static void postScore(int score) throws Exception {
        boolean[] posted = {false};
        GameServerStub.start();
        // Only onRank sets the flag, so a failed upload leaves the wait unsatisfied.
        ApiRequests.updateScore(1, score, 1, new UploadScoreHandler(new UploadScoreHandler.UploadScoreCallback() {
            public void onRank(String rank) {
                posted[0] = true;
            }

            public void onError(String errorStr) {
            }
        }));
        TestHost.until(() -> posted[0]);
    }

    void frames(int count) {
        // All frames are drawn synchronously before one idle of the main looper, so UI work posted
        // during them runs together afterwards.
        for (int i = 0; i < count; i++) {
            view.renderer.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses. The cast
        // to T is unchecked, so a wrong type fails at the caller's assignment.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    SnakeInfo player() throws Exception {
        return field(view, "playerSnake");
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays a food item just ahead of the player's head. */
    void feedPlayer() throws Exception {
        ArrayList<FoodInfo> foods = field((FoodSpawner) field(view, "foodRegistry"), "foods");
        PointInfo head = player().bodyInfo.getHeadPoint();
        for (FoodInfo food : foods) {
            // Only the first normal food is moved, to the head plus twice the per-frame step: with
            // head (0, 0) and step (0.01, 0) it lands at (0.02, 0). If no normal food exists, only
            // the frame is drawn.
            if (food.isNormal()) {
                food.posX = head.posX + 2 * player().moveInfo.deltaX;
                food.posY = head.posY + 2 * player().moveInfo.deltaY;
                break;
            }
        }
        frames(1);
    }

    void endGame() throws Exception {
        // needReset is cleared, then onGameOver is called directly through the listener instead of
        // waiting for a collision; the idle lets the game-over panel appear.
        view.renderer.needReset = false;
        ((SnakeSurfaceView.GameEventListener) field(view, "listener")).onGameOver();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playSpawnsThePlayerTheAiSnakesAndFoodThenAdvances() throws Exception {
        startGame(1);
        frames(1);
        // playerX is read after the first frame, once the player exists, and must grow over the
        // next 30 frames.
        float startX = view.playerX;
        frames(30);
        assertEquals(LoginHelper.getUserInfo().nickname, player().name);
        assertEquals(20, ((SnakeManager) field(view, "snakeWorld")).snakes.size());
        assertEquals(600, ((ArrayList<?>) field((FoodSpawner) field(view, "foodRegistry"), "foods")).size());
        assertTrue(view.playerX > startX);
    }

    @Test
    public void aFingerOnTheDrawnJoystickSteersTheWayItPointsAndTheKnobFollows() throws Exception {
        startGame(1);
        frames(1);
        RouletteView roulette = activity.findViewById(R.id.roulette_view);
        int[] at = new int[2];
        roulette.getLocationInWindow(at);
        // The touch starts at the joystick centre in window coordinates: the view's window
        // position plus RouletteView's static centre.
        float x = at[0] + RouletteView.centerX;
        float y = at[1] + RouletteView.centerY;
        TestHost.touch(roulette, MotionEvent.ACTION_DOWN, x, y);
        // Each row is an offset from the centre and the angle it must give: right 0, up the screen
        // (negative y) π/2, left π, down 3π/2, within 0.01 radians.
        float[][] moves = {{50, 0, 0}, {0, -50, (float) Math.PI / 2}, {-50, 0, (float) Math.PI}, {0, 50, (float) (3 * Math.PI / 2)}};
        for (float[] move : moves) {
            TestHost.touch(roulette, MotionEvent.ACTION_MOVE, x + move[0], y + move[1]);
            assertEquals(move[2], player().moveInfo.target_rad, 0.01);
        }
        // The last move points down the screen, so the knob's pointerY lies below the centre.
        // playerY then falls over 30 frames, so game y runs opposite to screen y.
        assertTrue((float) field(roulette, "pointerY") > RouletteView.centerY);
        float startY = view.playerY;
        frames(30);
        assertTrue(view.playerY < startY);
    }

    @Test
    public void eatingFoodGrowsThePlayerAndShowsTheLength() throws Exception {
        startGame(1);
        frames(1);
        int segments = player().bodyInfo.getBodyCount();
        // Six foods add exactly one segment, the cost SnakeGrowthTest checks for short snakes.
        for (int i = 0; i < 6; i++) {
            feedPlayer();
        }
        assertEquals(segments + 1, player().bodyInfo.getBodyCount());
        // The label is the score after a full-width colon.
        assertEquals("Length：" + player().getScore(), text(R.id.length));
    }

    @Test
    public void holdingTheDrawnActionButtonAnywhereBoostsAndReleasingStops() throws Exception {
        postScore(777);
        startGame(1);
        frames(1);
        // Waiting for 777 in the rank panel makes sure the score fetch has finished before
        // movement is measured.
        TestHost.until(() -> text(R.id.grv_score).equals("777"));
        // Boosting stops at length five, so the player is fed to at least seven segments first.
        while (player().bodyInfo.getBodyCount() < 7) {
            feedPlayer();
        }
        View button = activity.findViewById(R.id.nis_button);
        float x = view.playerX;
        frames(1);
        // normalStep is the x distance of one unboosted frame. A held button must double it and a
        // release must restore it, within 1e-4.
        float normalStep = view.playerX - x;
        float[] middle = TestHost.middle(button);
        // The middle of the button, then just inside its top edge.
        for (float y : new float[] {middle[1], middle[1] - button.getHeight() / 2f + 2}) {
            TestHost.touch(button, MotionEvent.ACTION_DOWN, middle[0], y);
            x = view.playerX;
            frames(1);
            assertEquals(2 * normalStep, view.playerX - x, 1e-4);
            TestHost.touch(button, MotionEvent.ACTION_UP, middle[0], y);
            x = view.playerX;
            frames(1);
            assertEquals(normalStep, view.playerX - x, 1e-4);
        }
    }

    @Test
    public void anAiSnakeThatHitsThePlayerDiesIntoAWreckCountsAKillAndRespawns() throws Exception {
        startGame(1);
        frames(61);
        // After 61 frames the first active AI snake in list order is taken, and one more frame
        // must move its head.
        SnakeInfo ai = null;
        for (SnakeInfo snake : ((SnakeManager) field(view, "snakeWorld")).snakes) {
            if (snake.snakeStatus.active && ai == null) {
                ai = snake;
            }
        }
        float aiX = ai.bodyInfo.getHeadPoint().posX;
        float aiY = ai.bodyInfo.getHeadPoint().posY;
        frames(1);
        assertTrue(aiX != ai.bodyInfo.getHeadPoint().posX || aiY != ai.bodyInfo.getHeadPoint().posY);
        // Every point of the AI body is put on the player's thirteenth point (index 12), so its
        // head lies on the player's body during the next frame.
        PointInfo target = player().bodyInfo.pointArray.get(12);
        for (PointInfo point : ai.bodyInfo.pointArray) {
            point.posX = target.posX;
            point.posY = target.posY;
        }
        frames(1);
        assertFalse(ai.snakeStatus.active);
        Map<SkinInfo, ExtraInfo> wrecks = field((FoodManager) field(view, "foodManager"), "extras");
        assertFalse(wrecks.get(ai.skinInfo).wreck.items.isEmpty());
        assertEquals("Killed：1", text(R.id.killed));
        // One kill raises the player to level 1.
        assertEquals(1, player().snakeStatus.getLevel());
        // Respawn is checked after 102 more frames and a half-second sleep, so real time passes as
        // well as frames.
        frames(102);
        Thread.sleep(500);
        frames(1);
        assertTrue(ai.snakeStatus.active);
    }

    @Test
    public void deadAiSnakesRespawnAwayFromThePlayersHead() throws Exception {
        startGame(1);
        frames(61);
        SnakeManager world = field(view, "snakeWorld");
        // Every AI body is moved to x = 100, and all of them must then come back through respawn
        // while the player is held still.
        for (SnakeInfo ai : world.snakes) {
            for (PointInfo point : ai.bodyInfo.pointArray) {
                point.posX = 100;
            }
        }
        // The player stays at one spot of the revive grid's second row while the searches start.
        float x = ReviveMeshGrid.cellWidth / 2 - ReviveMeshGrid.leftEdge;
        float y = ReviveMeshGrid.topEdge - ReviveMeshGrid.cellHeight - 0.2f;
        // The player's points are reset before every frame, since it would otherwise move away
        // from the chosen spot.
        for (int i = 0; i < 103; i++) {
            for (PointInfo point : player().bodyInfo.pointArray) {
                point.posX = x;
                point.posY = y;
            }
            frames(1);
        }
        Thread.sleep(500);
        frames(1);
        for (SnakeInfo ai : world.snakes) {
            assertTrue(ai.snakeStatus.active);
            // Only the vertical gap is compared: each revive point's y must be at least 200
            // pixels, converted to GL units, from the player's y.
            assertTrue(Math.abs(ai.bodyInfo.reviveArray.get(0).posY - y) >= MathUtil.pixelToGlX(200f));
        }
    }

    @Test
    public void theRankListShowsTheTopTenAndTodaysBestComesFromTheServer() throws Exception {
        postScore(777);
        startGame(1);
        frames(60);
        TestHost.until(() -> text(R.id.grv_score).equals("777"));
        assertEquals(LoginHelper.getUserInfo().nickname, text(R.id.grv_name));
        // The list holds exactly ten rows.
        assertEquals(10, ((ListView) activity.findViewById(R.id.grv_list)).getAdapter().getCount());
    }

    @Test
    public void timedModeCountsDownPausesWithTheActivityAndEndsTheGameOnceAtZero() throws Exception {
        startGame(2);
        frames(1);
        // The real timer is cancelled so that each CountdownTask.run is one tick done by hand.
        view.cancelTimer();
        view.new CountdownTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        // After the first tick the display reads 05:00. After the second, pause saves 298 seconds
        // and resume shows them as 04:58.
        assertEquals("05:00", text(R.id.time));
        view.new CountdownTask().run();
        controller.pause();
        assertEquals(298, GameSettings.getRemainTime());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("04:58", text(R.id.time));
        view.cancelTimer();
        int gamesOver = com.dalvozo.worm.util.GameStatsTracker.getInstance().gamesOver;
        // With remainTime at zero two ticks run, yet gamesOver grows by one, so the end is counted
        // once.
        view.remainTime = 0;
        view.new CountdownTask().run();
        view.new CountdownTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isOver());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gameOver_view).getVisibility());
        assertEquals(gamesOver + 1, com.dalvozo.worm.util.GameStatsTracker.getInstance().gamesOver);
    }

    @Test
    public void gameOverShowsTheResultAndTheRankFromTheScoreUpload() throws Exception {
        startGame(1);
        frames(1);
        // The score is pushed above 50 before the game ends; the server then holds exactly one
        // upload, and the rank text comes back from it.
        while (player().getScore() <= 50) {
            feedPlayer();
        }
        endGame();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gameOver_view).getVisibility());
        assertEquals("" + player().getScore(), text(R.id.go_length));
        assertEquals("0", text(R.id.go_kills));
        TestHost.until(() -> text(R.id.go_rank).startsWith("You have defeated"));
        assertEquals(1, server.scores.size());
    }

    @Test
    public void onlyAResultThatBeatsTheKeptBestIsUploaded() throws Exception {
        startGame(1);
        GameOverView panel = activity.findViewById(R.id.gameOver_view);
        int uploads = server.scores.size();
        // Of the three results, the first and third are uploaded and the second is not, as the
        // rank text and the final count of uploads + 2 show.
        panel.setData(3, 10, 1);
        TestHost.until(() -> text(R.id.go_rank).startsWith("You have defeated"));
        panel.setData(2, 40, 1);
        assertEquals("Not in the Ranking!", text(R.id.go_rank));
        panel.setData(1, 60, 1);
        TestHost.until(() -> server.scores.size() == uploads + 2);
    }

    @Test
    public void gameOverRestartStartsAFreshGame() throws Exception {
        startGame(1);
        frames(1);
        feedPlayer();
        endGame();
        activity.findViewById(R.id.go_restart).performClick();
        frames(1);
        assertEquals(View.GONE, activity.findViewById(R.id.gameOver_view).getVisibility());
        assertFalse(view.isOver());
        // The new game starts the player at five segments.
        assertEquals(5, player().bodyInfo.getBodyCount());
    }

    @Test
    public void gameOverHomeAndDoubleBackLeaveTheGame() throws Exception {
        startGame(1);
        endGame();
        // On the game-over screen the first back press does not finish the activity; the second
        // does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // startGame builds a new activity and replaces the fields, so the home button is tested on
        // a fresh game.
        startGame(1);
        endGame();
        activity.findViewById(R.id.go_home).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gameOverShareSendsTheShareImageWithTheQrPictureFromTheServer() throws Exception {
        startGame(1);
        frames(1);
        endGame();
        Object shareView = field(activity.findViewById(R.id.gameOver_view), "shareView");
        TestHost.until(() -> {
            try {
                // Reflection throws checked exceptions, which the lambda cannot, so they are
                // rethrown as AssertionError.
                return field(shareView, "shareBitmap") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Bitmap qr = field(shareView, "shareBitmap");
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The bitmap's pixels are decoded with ZXing, and the text must be the server's share URL
        // carrying this user's share code.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(server.url("/share/?code=" + server.shareCode(LoginHelper.getUserInfo().uid)), link);
        activity.findViewById(R.id.go_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, which must carry an image stream and a read
        // grant.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void reviveWithADiamondKeepsTheLengthAndWithoutOneTheAdGrantsADiamond() throws Exception {
        startGame(1);
        frames(1);
        feedPlayer();
        while (player().bodyInfo.getBodyCount() < 7) {
            feedPlayer();
        }
        // Starting from zero diamonds, the first revive press grants one through the ad and the
        // second spends it: 0, then 1, then 0.
        PrefManager.getInstance().putInt("key_diamond", 0);
        endGame();
        activity.findViewById(R.id.go_revive).performClick();
        assertEquals(1, PrefManager.getInstance().getInt("key_diamond", 0));
        activity.findViewById(R.id.go_revive).performClick();
        frames(1);
        assertEquals(0, PrefManager.getInstance().getInt("key_diamond", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.gameOver_view).getVisibility());
        // The revived player keeps the seven segments it had.
        assertEquals(7, player().bodyInfo.getBodyCount());
    }

    @Test
    public void aDiamondClaimedFromAMailPaysForARevive() throws Exception {
        // MailTest's steps set up a new player and claim a mail holding a diamond before the game
        // starts.
        MailTest inbox = new MailTest();
        inbox.newPlayer();
        inbox.openInbox();
        inbox.waitForServerMails();
        inbox.receive("A diamond");
        startGame(1);
        frames(1);
        endGame();
        activity.findViewById(R.id.go_revive).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.gameOver_view).getVisibility());
        assertEquals(0, PrefManager.getInstance().getInt("key_diamond", 0));
    }

    @Test
    public void thePlayerWearsTheSelectedSkin() throws Exception {
        // A SkinConfig with skin_id 3 is marked selected before startGame, and the player must
        // then wear skin 3 with its head drawable.
        SkinConfig chosen = new SkinConfig();
        chosen.skin_id = 3;
        chosen.setSelected(true);
        startGame(1);
        frames(1);
        assertEquals(3, player().skinInfo.skin_id);
        assertEquals(R.drawable.skin3_head, player().skinInfo.head_id);
    }
}
