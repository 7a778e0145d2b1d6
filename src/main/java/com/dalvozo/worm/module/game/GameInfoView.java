/*
 * Shows the game's status overlay. It inflates a layout into this LinearLayout and keeps
 * references to the length, kills, time, ranking and game-over children. Every setter queues its
 * change with post, so the change runs on the view's UI thread. SnakeSurfaceView calls these
 * setters from its listener and its countdown task, and reaches rankView directly to load the
 * ranking.
 */
package com.dalvozo.worm.module.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.module.game.snake.SnakeInfo;
import com.dalvozo.worm.ui.GameOverView;
import com.dalvozo.worm.ui.GameRankView;

import java.util.ArrayList;

public class GameInfoView extends LinearLayout {

    private Context context;
    private TextView lengthText;
    private GameOverView gameOverView;
    private TextView killedText;
    /**
     * Public so the game surface can call loadRanking on it once this view has been handed over.
     */
    public GameRankView rankView;
    private TextView timeText;

    public GameInfoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public GameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls below find them; both constructors run this before any setter can be
        // used.
        LayoutInflater.from(context).inflate(R.layout.room_game_info, this);
        lengthText = findViewById(R.id.length);
        killedText = findViewById(R.id.killed);
        timeText = findViewById(R.id.time);
        rankView = findViewById(R.id.ranktable_view);
        gameOverView = findViewById(R.id.gameOver_view);
    }

    // Called from the GL and timer threads, so view updates are posted to the UI thread.
    public void setLength(final int length) {
        post(new Runnable() {
            @Override
            public void run() {
                // The value shown is the one captured at call time, e.g. setLength(12) shows
                // "Length：12".
                lengthText.setText("Length：" + length);
            }
        });
    }

    public void showGameOver(final int gameType, final int length, final int killed) {
        post(new Runnable() {
            @Override
            public void run() {
                gameOverView.setData(killed, length, gameType);
                gameOverView.setVisibility(VISIBLE);
            }
        });
    }

    public void setKilled(final int killed) {
        post(new Runnable() {
            @Override
            public void run() {
                killedText.setText("Killed：" + killed);
            }
        });
    }

    public void setTime(final String time) {
        post(new Runnable() {
            @Override
            public void run() {
                timeText.setText(time);
            }
        });
    }

    public void setRank(final ArrayList<SnakeInfo> rankList) {
        post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the runnable runs on the UI thread, not when setRank is
                // called.
                rankView.updateRanks(rankList);
            }
        });
    }
}
