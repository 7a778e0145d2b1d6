/*
 * Hosts the landscape game screen. onCreate wires the game surface to its info panel and roulette,
 * places the roulette and action button on the side chosen in preferences, and starts loading a
 * rewarded ad. The lifecycle callbacks drive the game clock: onPause stops the countdown and saves
 * the remaining time, and each later onResume resumes the countdown and the stats tracker. Holding
 * the action button turns boost on. One loaded rewarded ad is kept in a static field shared by all
 * instances; showing it uses it up, adds one to the stored key_diamond count and starts loading
 * the next.
 */
package com.dalvozo.worm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dalvozo.worm.R;
import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.util.GameStatsTracker;
import com.dalvozo.worm.helper.dialog.DialogHelper;
import com.dalvozo.worm.helper.pref.GamePrefs;
import com.dalvozo.worm.helper.pref.PrefManager;
import com.dalvozo.worm.module.game.GameInfoView;
import com.dalvozo.worm.module.game.GameSettings;
import com.dalvozo.worm.module.game.RouletteView;
import com.dalvozo.worm.module.game.SnakeSurfaceView;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.game.util.ToastUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class GameActivity extends BaseActivity {
    /**
     * Holds at most one loaded ad across all instances. The load callback sets it, and it is
     * cleared on load failure or after the ad is dismissed, so null means nothing is ready to
     * show.
     */
    private static RewardedAd rewardedAd;
    SnakeSurfaceView snakeView;
    GameInfoView gameInfoView;
    RouletteView rouletteView;
    ImageButton actionButton;
    /**
     * Marks the first onResume after onCreate, when no countdown has been paused yet, so
     * resumeCountdown is skipped on that call.
     */
    private boolean firstResume = true;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long lastBackPressMillis = 0;
    /**
     * Static handle to the current instance, set in onCreate and cleared in onDestroy.
     */
    public static Context activityContext;
    /**
     * Stays true for the whole process if the stored first_game value was 0 when it was first
     * read.
     */
    public static boolean isFirstGame = false;
    /**
     * -1 means the preference has not been read yet in this process; afterwards it holds the value
     * read, so later screens skip the read.
     */
    private static int firstGameFlag = -1;

    /**
     * The context must be an Activity. The cast happens after startActivity, so any other context
     * starts the screen and then throws ClassCastException.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GameActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }


    private void setupTouchListener() {
        actionButton.setOnTouchListener(new TouchListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces landscape unless it is already requested; a failure is only printed, and the
        // screen keeps its current orientation.
        int orientation = getRequestedOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.fragment_snake_backup);
        activityContext = this;
        snakeView = findViewById(R.id.game_view);
        gameInfoView = findViewById(R.id.game_info_view);
        rouletteView = findViewById(R.id.roulette_view);
        actionButton = findViewById(R.id.nis_button);
        snakeView.setRouletteView(rouletteView);
        snakeView.setGameInfoView(gameInfoView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RouletteView.height, RouletteView.width);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rouletteView.setLayoutParams(lp);

        setupTouchListener();
        // Resets the stored remaining time to 300 each time the screen is created, so a new screen
        // does not continue a value saved by an earlier onPause.
        GameSettings.saveRemainTime(300);
        firstResume = true;

        // Runs once per process. Reading first_game and then writing 1 means only a process that
        // found 0, the default when nothing was written, reports isFirstGame: a fresh install
        // reads 0 and sets true, and any later launch reads 1 and sets false.
        if (GameActivity.firstGameFlag == -1) {
            GameActivity.firstGameFlag = GamePrefs.getInstance().getInt("first_game", 0);
            GamePrefs.getInstance().putInt("first_game", 1);
            GameActivity.isFirstGame = (GameActivity.firstGameFlag == 0);
        }

        // Left is the default. The roulette goes to the chosen side and the action button to the
        // opposite bottom corner.
        boolean isLeft = GamePrefs.getInstance().getBoolean("is_operate_left", true);
        if (isLeft) {
            placeControlsLeft();
        } else {
            placeControlsRight();
        }

        initAds();
    }

    /**
     * Puts the roulette at bottom-left with its left offset equal to RouletteView.baseSize, and an
     * 80 dp action button at bottom-right, inset 40 dp from both edges.
     */
    private void placeControlsLeft() {
        // 大转盘
        RelativeLayout.LayoutParams rouLp = new RelativeLayout.LayoutParams(RouletteView.height, RouletteView.width);
        rouLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rouLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rouletteView.setLayoutParams(rouLp);
        rouletteView.left = RouletteView.baseSize;
        // 按钮
        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(80.0F), DisplayUtil.dpToPx(80.0F));
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLp.rightMargin = DisplayUtil.dpToPx(40.0F);
        btnLp.bottomMargin = DisplayUtil.dpToPx(40.0F);
        actionButton.setLayoutParams(btnLp);
    }

    private void placeControlsRight() {
        // 大转盘
        RelativeLayout.LayoutParams rouLp = new RelativeLayout.LayoutParams(RouletteView.height, RouletteView.width);
        rouLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rouLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rouletteView.setLayoutParams(rouLp);
        // The roulette's layout width is RouletteView.height, so the screen width minus it is the
        // view's left edge; adding baseSize keeps the same inner offset as left mode. For example,
        // a 2000 px screen with height 400 and baseSize 50 gives left = 1650.
        rouletteView.left = DisplayUtil.getScreenWidth() - RouletteView.height + RouletteView.baseSize;
        // 按钮
        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(80.0F), DisplayUtil.dpToPx(80.0F));
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnLp.leftMargin = DisplayUtil.dpToPx(40.0F);
        btnLp.bottomMargin = DisplayUtil.dpToPx(40.0F);
        actionButton.setLayoutParams(btnLp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, and the round starts without it. Every later resume
        // follows an onPause that cancelled the timer and saved the time, so the countdown
        // continues from that saved value.
        if (firstResume) {
            firstResume = false;
        } else {
            snakeView.resumeCountdown();
        }

        // Only resume while the game is still running.
        if (!snakeView.isOver()) {
            GameStatsTracker.getInstance().resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown, then stores what remains so a later onResume can continue from it.
        snakeView.cancelTimer();
        snakeView.saveRemainTime();
        GameStatsTracker.getInstance().pause();
        // Closes any dialog currently shown through DialogHelper before the screen goes to the
        // background.
        DialogHelper.dismissCurrent();
    }

    @Override
    protected void onDestroy() {
        // The static reference would otherwise keep the finished screen in memory.
        if (activityContext == this) {
            // Cleared only while it still points here, so a newer instance that has already
            // replaced it keeps its reference.
            activityContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the cached ad if one is loaded. Otherwise it only starts a load and shows nothing, so
     * the caller has to try again once the ad has arrived.
     */
    public void showRewardedAd() {
        if (GameActivity.rewardedAd != null) {
            GameActivity.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // An ad is shown only once, so the reference is dropped and the next ad is
                    // requested right away.
                    GameActivity.rewardedAd = null;
                    loadRewardedAd();
                    // The toast depends only on the stored count being positive, so diamonds left
                    // from earlier rewards also trigger it.
                    int goldNum = PrefManager.getInstance().getInt("key_diamond", 0);
                    if (goldNum > 0) {
                        ToastUtil.showToast("You have been given a chance to resurrect yourself!");
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            GameActivity.rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Adds exactly one diamond for each earned reward, whatever amount rewardItem
                    // carries.
                    int goldNum = PrefManager.getInstance().getInt("key_diamond", 0);
                    goldNum++;
                    PrefManager.getInstance().putInt("key_diamond", goldNum);
                }
            });
        } else {
            loadRewardedAd();
        }
    }

    /**
     * Kept per instance, so each newly created screen runs the SDK setup again.
     */
    private boolean adsInitialized = false;

    public void initAds() {
        if (!adsInitialized) {
            // The child-directed tag is set before initialize, so it applies to every request made
            // after this setup.
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            adsInitialized = true;
        }
        // Runs on every call, even when setup was already done.
        loadRewardedAd();
    }

    /**
     * Works asynchronously: the callback later stores the ad in the shared static field or clears
     * it on failure. Nothing prevents a second load from starting while one is still pending.
     */
    public void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                GameActivity.rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                GameActivity.rewardedAd = null;
            }
        });
    }

    /**
     * Finishes the screen with the same slide animations that start uses.
     */
    public void exitGame() {
        finish();
        overridePendingTransition(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void startSnake() {
        snakeView.resetGame();
    }

    public void reviveSnake() {
        snakeView.revive();
    }

    /**
     * Handles touches on the action button.
     */
    class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // DOWN starts boost and swaps to the pressed icon. UP and CANCEL both stop it, so
            // boost also ends when the gesture is interrupted instead of released.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    actionButton.setBackgroundResource(R.mipmap.ron_icon);
                    snakeView.startBoost();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    actionButton.setBackgroundResource(R.mipmap.roff_icon);
                    snakeView.stopBoost();
                    break;
                default:
                    break;
            }

            // Consuming every event, DOWN included, is what keeps the later UP and CANCEL events
            // coming to this listener.
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A first press at time T shows the hint and records T. A
        // second press at T+1500 exits, while one at T+2500 shows the hint again and records the
        // new time.
        long cur = System.currentTimeMillis();
        if (cur - lastBackPressMillis > 2000) {
            Toast.makeText(SkApplication.getInstance(), "Press again to exit the game", Toast.LENGTH_SHORT).show();
            lastBackPressMillis = cur;
        } else {
            exitGame();
        }
    }
}
