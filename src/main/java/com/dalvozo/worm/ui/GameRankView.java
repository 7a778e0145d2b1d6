/*
 * Shows two rankings. The first is a live list of the current match's snakes, sorted by score,
 * capped at ten rows, with the player's own snake highlighted. The second is the day's best
 * player, fetched through RankManager. updateRanks copies names and scores from SnakeInfo objects
 * into reusable RankInfo entries, sorts them and refreshes the list adapter. loadRanking shows the
 * endless-mode best for type 1 and the challenge-mode best for any other type.
 */
package com.dalvozo.worm.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.manager.RankManager;
import com.dalvozo.worm.module.game.snake.SnakeInfo;
import com.dalvozo.worm.module.net.handler.RankHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GameRankView extends LinearLayout {

    /**
     * One row of the live ranking; isSelf marks the snake that is not AI-controlled.
     */
    class RankInfo {
        public String name = "";
        public int score;
        public boolean isSelf;
    }

    /**
     * Puts higher scores first and treats equal scores as 0; because Collections.sort is stable,
     * ties keep the order they had in the snake list.
     */
    class ScoreComparator implements Comparator<RankInfo> {

        @Override
        public int compare(RankInfo info1, RankInfo info2) {
            if(info1.score == info2.score) {
                return 0;
            }
            return info1.score > info2.score ? -1 : 1;
        }

    }

    private Context context;
    private ListView listView;
    private TextView nameText;
    private TextView scoreText;
    private RankAdapter adapter;

    private ScoreComparator scoreComparator = new ScoreComparator();

    /**
     * Entries are reused across updates and rebuilt only when the number of snakes changes.
     */
    private ArrayList<RankInfo> rankInfos = new ArrayList<>();

    public GameRankView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public GameRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.game_rank_view, this);
        listView = findViewById(R.id.grv_list);
        nameText = findViewById(R.id.grv_name);
        scoreText = findViewById(R.id.grv_score);

        adapter = new RankAdapter();
        listView.setAdapter(adapter);
    }

    private void resetRankInfos(int size) {
        rankInfos.clear();
        for(int i = 0; i < size; i++) {
            rankInfos.add(new RankInfo());
        }
    }

    private class RankAdapter extends BaseAdapter {

        class RankViewHolder {
            TextView rankText;
            TextView nameText;
            TextView scoreText;
        }

        int highlightColor = Color.parseColor("#ff5758");
        int normalColor = Color.parseColor("#566069");
        @Override
        public int getCount() {
            // At most ten rows are shown: 4 snakes give 4 rows, and 25 snakes give 10.
            return rankInfos.size() < 10 ? rankInfos.size() : 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder holder;
            // A recycled row keeps its child views in its tag, so they are not looked up again.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.rank_item, null);
                holder = new RankViewHolder();
                holder.rankText = convertView.findViewById(R.id.ri_rank_text);
                holder.nameText = convertView.findViewById(R.id.ri_name);
                holder.scoreText = convertView.findViewById(R.id.ri_score);
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            int rank = position + 1;
            // The first three positions get rank icon backgrounds; the others clear the background
            // so a recycled row does not keep an old icon.
            if(position == 0) {
                holder.rankText.setBackgroundResource(R.drawable.rank_icon_1);
            } else if(position == 1) {
                holder.rankText.setBackgroundResource(R.drawable.rank_icon_2);
            } else if(position == 2) {
                holder.rankText.setBackgroundResource(R.drawable.rank_icon_3);
            } else {
                holder.rankText.setBackgroundDrawable(null);
            }
            holder.rankText.setText(rank + "");
            RankInfo info = rankInfos.get(position);
            // The player's own row uses the highlight color on all three texts, and the other rows
            // use the normal color.
            holder.rankText.setTextColor(info.isSelf ? highlightColor : normalColor);
            holder.nameText.setTextColor(info.isSelf ? highlightColor : normalColor);
            holder.scoreText.setTextColor(info.isSelf ? highlightColor : normalColor);
            holder.nameText.setText(info.name);
            holder.scoreText.setText(info.score + "");
            return convertView;
        }
    }

    public void updateRanks(ArrayList<SnakeInfo> snakeInfos) {
        try {
            int size = snakeInfos.size();
            // Entries are made again whenever the number of snakes changes.
            if(rankInfos.size() != size) resetRankInfos(size);
            // Values are written by index, so each entry takes the snake at the same position
            // before the sort reorders them.
            for(int i = 0; i < size; i++) {
                SnakeInfo sInfo = snakeInfos.get(i);
                RankInfo rankInfo = rankInfos.get(i);
                rankInfo.isSelf = !sInfo.isSnakeAi;
                rankInfo.name = sInfo.name;
                rankInfo.score = sInfo.getScore();
            }
            Collections.sort(rankInfos, scoreComparator);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadRanking(final int type) {
        RankManager.getInstance().fetchBestToday(new RankHandler.RankCallback() {

            @Override
            public void onRanks( String lengthName, int lengthScore,String killName,int killScore) {
                // Example: with type 1, a length record scoring 500 shows that nickname and 500;
                // with type 2, the kill record is shown instead.
                String name = lengthName;
                int score = lengthScore;
                if(type != 1) {
                    name = killName;
                    score = killScore;
                }
                nameText.setText("" + name);
                // A score of 0, which is reported when no top player exists, leaves the score text
                // empty.
                scoreText.setText(score > 0 ? ("" + score) : "");
            }

            // Errors are ignored, so both texts keep whatever they showed before.
            @Override
            public void onError(String errMsg) {

            }


        });
    }
}
