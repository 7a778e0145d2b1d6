/*
 * A game-over panel that shows length and kills, offers share, home, restart and revive actions,
 * and asks the server for the player's rank. Its buttons call into the hosting GameActivity, so
 * the view must be created with that activity as its context. setData runs after a game ends: it
 * updates the stats, keeps the best kills and length in the "gameinfos" preferences, and uploads a
 * score only when one of them is beaten. UploadScoreHandler then reports the rank back into
 * rankText. A restart and a paid revive each log a new game start with GameStatsTracker.
 */
package com.dalvozo.worm.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.GameActivity;
import com.dalvozo.worm.util.GameStatsTracker;
import com.dalvozo.worm.request.ApiRequests;
import com.dalvozo.worm.helper.pref.PrefManager;
import com.dalvozo.worm.module.net.handler.UploadScoreHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameOverView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView lengthText;
    private TextView killsText;
    private TextView rankText;
    private LinearLayout shareButton;
    private LinearLayout homeButton;
    private LinearLayout restartButton;

    private ImageView homeIcon;
    private ImageView reviveIcon;


    private ShareView shareView;


    public GameOverView(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    public GameOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.game_over_view, this);
        lengthText = findViewById(R.id.go_length);
        killsText = findViewById(R.id.go_kills);
        rankText = findViewById(R.id.go_rank);

        shareButton = findViewById(R.id.go_share);
        homeButton = findViewById(R.id.go_home);
        restartButton = findViewById(R.id.go_restart);
        homeIcon = findViewById(R.id.go_home_icon);
        reviveIcon = findViewById(R.id.go_revive);
        // The share view is created once here, and each setData call updates its score.
        shareView = new ShareView(context, 2);

        shareButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        reviveIcon.setOnClickListener(new ReviveClickListener());

        AdView adView = findViewById(R.id.bannerAdView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, and the home button and the home icon lead to the
        // same exit.
        if(v.getId() == shareButton.getId()) {
            shareView.shareCurrentImage();
        } else if(v.getId() == homeButton.getId() || v.getId() == homeIcon.getId()) {
            ((GameActivity)context).exitGame();
        } else if (v.getId() == restartButton.getId()) {
            // The panel is hidden before the snake restarts so it does not cover the new game.
            hide();
            ((GameActivity)context).startSnake();
            GameStatsTracker.getInstance().recordGameStart();
        }
    }

    class ReviveClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A revive costs one diamond from preferences; with none left, a rewarded ad is shown
            // instead and the panel stays up.
            int diamond = PrefManager.getInstance().getInt("key_diamond", 0);
            if(diamond < 1) {
                ((GameActivity)context).showRewardedAd();
            } else {
                PrefManager.getInstance().putInt("key_diamond", diamond - 1);
                hide();
                ((GameActivity)context).reviveSnake();
                GameStatsTracker.getInstance().recordGameStart();
            }
        }
    }

    public void setData(int kills, int score, int type) {
        lengthText.setText(score + "");
        killsText.setText(kills + "");
        shareView.setScore(score);
        // 设置排行榜的游戏结束文字
        SharedPreferences sharedPreferences = context.getSharedPreferences("gameinfos", Context.MODE_PRIVATE);
        // The best length is stored under the key oldLength, and both bests default to 0 on the
        // first run.
        int oldKill = sharedPreferences.getInt("oldKill", 0);
        int oldScore = sharedPreferences.getInt("oldLength", 0);
        // Uploads only when a result beats the stored best, with kills above 2 or score above 50.
        // Each stored best keeps the higher of the two values.
        if((kills > 2 && oldKill < kills) || (score > 50 && oldScore < score)) {
            // Example: with stored bests of 1 kill and length 80, a result of 3 kills and length
            // 60 qualifies on kills, so the stored values become 3 and 80 and the score is
            // uploaded.
            sharedPreferences.edit().putInt("oldKill", Math.max(oldKill, kills)).apply();
            sharedPreferences.edit().putInt("oldLength", Math.max(oldScore, score)).apply();
            rankText.setText("Getting Ranking...");
            // 上传排行榜信息
            submitScore(kills, score, type);
        } else {
            // Example: 2 kills and length 40 with no stored bests meet neither threshold and show
            // this text.
            rankText.setText("Not in the Ranking!");
        }
    }

    private void submitScore(int kills, int length, int type) {
        // RankResultListener later replaces the "Getting Ranking..." text with the result or a
        // failure message.
        ApiRequests.updateScore(kills, length, type, new UploadScoreHandler(new RankResultListener()));
    }


    class RankResultListener implements UploadScoreHandler.UploadScoreCallback {
        @Override
        public void onError(String errorStr) {
            GameOverView.this.rankText.setText("Failed to get Ranking!");
        }

        @Override
        public void onRank(String rank) {
            // An empty rank leaves the waiting text in place.
            if(!rank.equals("")) {
                GameOverView.this.rankText.setText("You have defeated " + rank + " of players!");
            }
        }
    }
}
