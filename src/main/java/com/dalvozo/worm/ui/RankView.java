/*
 * Shows a leaderboard list whose contents are picked by two independent selectors: tabType chooses
 * between the challenge and endless score sets, and sortType chooses between the length and kill
 * rankings. Construction inflates the layout and wires every clickable view to onClick. It then
 * shows the RankManager's cached RankInfo at once and asks RankManager for a fresh copy, which
 * RankInfoListener swaps in. Any selector change rebuilds the shared scores list from rankInfo and
 * notifies ScoreAdapter, which reads that same list to build rows.
 */
package com.dalvozo.worm.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.manager.RankManager;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.net.entity.ScoreInfo;
import com.dalvozo.worm.module.net.handler.RankInfoHandler;
import com.dalvozo.worm.widget.HeadIconView;

import java.util.ArrayList;

public class RankView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView lengthTab;
    private TextView killTab;
    private ListView rankList;
    private ImageView backButton;
    private LinearLayout lengthContainer;
    private LinearLayout modeKillContainer;
    private TextView modeLabel;
    private ImageView tabIcon;
    private ImageView modeIcon;

    /**
     * 2 selects the challenge arrays in refreshList and any other value the endless arrays; it
     * starts at 2, which matches the challenge icon that updateModeIcons lights at start.
     */
    private int tabType = 2;
    /**
     * Starts as an empty RankInfo, is replaced by RankManager's cached copy during init, and later
     * by each network result; the whole object is swapped each time, never merged.
     */
    private RankInfoHandler.RankInfo rankInfo = new RankInfoHandler.RankInfo();
    private ScoreAdapter scoreAdapter;
    /**
     * 1 selects the length arrays and 2 the kill arrays.
     */
    private int sortType = 1;
    /**
     * The single list that ScoreAdapter draws from; refreshList refills it in place, so the
     * adapter never needs a new reference.
     */
    private ArrayList<ScoreInfo> scores = new ArrayList<>();

    public RankView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public RankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Passing this as root attaches the inflated children directly to this LinearLayout, which
        // is why the findViewById calls below work on this view.
        LayoutInflater.from(this.context).inflate(R.layout.xl, this);
        this.lengthTab = findViewById(R.id.hw);
        this.killTab = findViewById(R.id.hv);
        this.rankList = findViewById(R.id.hy);
        this.backButton = findViewById(R.id.hu);
        this.modeLabel = findViewById(R.id.i0);
        this.lengthContainer = findViewById(R.id.hs);
        this.modeKillContainer = findViewById(R.id.hn);
        this.tabIcon = findViewById(R.id.hr);
        this.modeIcon = findViewById(R.id.hm);
        this.backButton.setOnClickListener(this);
        this.lengthTab.setOnClickListener(this);
        this.killTab.setOnClickListener(this);
        this.lengthContainer.setOnClickListener(this);
        this.modeKillContainer.setOnClickListener(this);
        // The adapter must exist before loadRankInfo, because refreshList calls
        // notifyDataSetChanged on it and would throw on a null adapter.
        setupAdapter();
        // Cached data is shown first, so the list is filled before the network request below
        // answers.
        loadRankInfo();
        requestRankInfo();
        updateModeIcons();
    }

    private void setupAdapter() {
        this.scoreAdapter = new ScoreAdapter();
        this.rankList.setAdapter(this.scoreAdapter);
    }

    private void loadRankInfo() {
        this.rankInfo = RankManager.getInstance().getRankInfo();
        refreshList();
    }

    private void updateModeIcons() {
        // Only tabType 2 lights the challenge icon; any other value lights the endless icon.
        if (this.tabType == 2) {
            this.tabIcon.setBackgroundResource(R.drawable.rank_challenge_on);
            this.modeIcon.setBackgroundResource(R.drawable.rank_endless_off);
        } else {
            this.tabIcon.setBackgroundResource(R.drawable.rank_challenge_off);
            this.modeIcon.setBackgroundResource(R.drawable.rank_endless_on);
        }
    }

    private void updateTabStyle() {
        // Exactly one tab is highlighted: the selected one gets a filled background and white
        // text, the other loses its background and takes the accent color, and modeLabel names the
        // active ranking.
        if (this.sortType == 1) {
            this.lengthTab.setBackgroundResource(R.drawable.a0z);
            this.lengthTab.setTextColor(Color.parseColor("#ffffff"));
            this.killTab.setBackgroundDrawable(null);
            this.killTab.setTextColor(Color.parseColor("#ff5758"));
            this.modeLabel.setText("LENGTH");
        } else {
            this.killTab.setBackgroundResource(R.drawable.a10);
            this.killTab.setTextColor(Color.parseColor("#ffffff"));
            this.lengthTab.setBackgroundDrawable(null);
            this.lengthTab.setTextColor(Color.parseColor("#ff5758"));
            this.modeLabel.setText("KILL");
        }
    }

    private void refreshList() {
        // Clearing first keeps repeated refreshes from stacking rows; switching from a 10-entry
        // ranking to an 8-entry one leaves 8 rows, not 18.
        this.scores.clear();
        if (this.tabType == 2) {
            if (this.sortType == 1) {
                this.scores.addAll(this.rankInfo.challengeLengthArray);
            } else {
                this.scores.addAll(this.rankInfo.challengeKillArray);
            }
        } else if (this.sortType == 1) {
            this.scores.addAll(this.rankInfo.endlessLengthArray);
        } else {
            this.scores.addAll(this.rankInfo.endlessKillArray);
        }
        // The adapter holds no copy of the data, so this call is what makes the ListView re-read
        // getCount and getView.
        this.scoreAdapter.notifyDataSetChanged();
    }

    public void requestRankInfo() {
        // On error the list keeps whatever data it already showed.
        RankManager.getInstance().fetchRank(new RankInfoListener());
    }

    @Override
    public void onClick(View v) {
        // Back hides the overlay through the host activity and returns before refreshList; the
        // cast requires this view's Context to be a HomeActivity.
        if (v == this.backButton) {
            ((HomeActivity) this.context).hideOverlay();
            return;
        } else if (v == this.lengthContainer) {
            // lengthContainer selects tabType 2, the challenge arrays, and modeKillContainer
            // selects tabType 1, the endless arrays; sortType is left as it was.
            this.tabType = 2;
            updateModeIcons();
        } else if (v == this.modeKillContainer) {
            this.tabType = 1;
            updateModeIcons();
        } else if (v == this.lengthTab) {
            this.sortType = 1;
            updateTabStyle();
        } else if (v == this.killTab) {
            this.sortType = 2;
            updateTabStyle();
        }
        // Every non-back click, including a second click on the current tab, rebuilds the list
        // from the current rankInfo.
        refreshList();
    }

    class RankInfoListener implements RankInfoHandler.Callback {
        @Override
        public void onRankLoaded(RankInfoHandler.RankInfo info, String msg) {
            // The inner class writes the outer rankInfo, so later tab clicks also read this newest
            // result.
            rankInfo = info;
            refreshList();
        }

        @Override
        public void onRankError(String msg) {
        }
    }

    private class ScoreAdapter extends BaseAdapter {
        private ScoreAdapter() {
        }

        @Override
        public int getCount() {
            return scores.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View itemView = convertView;
            // A null convertView means a new row: it is inflated once and its child views are
            // cached in a ViewHolder stored as the tag, and recycled rows reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                itemView = LayoutInflater.from(context).inflate(R.layout.xk, null);
                viewHolder.rankIcon = itemView.findViewById(R.id.hl);
                viewHolder.avatarView = itemView.findViewById(R.id.hh);
                viewHolder.rankText = itemView.findViewById(R.id.hk);
                viewHolder.nicknameText = itemView.findViewById(R.id.hj);
                viewHolder.scoreText = itemView.findViewById(R.id.hi);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Because rows are recycled, every branch must set visibility, color and padding
            // again; otherwise a reused top-three row would keep its medal when it shows position
            // 7.
            if (position == 0) {
                viewHolder.rankIcon.setVisibility(View.VISIBLE);
                viewHolder.rankIcon.setImageResource(R.drawable.rank_medal_1);
                viewHolder.rankText.setTextColor(Color.WHITE);
                // Only the first row gets a 3 dp top padding on the rank number.
                viewHolder.rankText.setPadding(0, DisplayUtil.dpToPx(3.0f), 0, 0);
            } else if (position == 1) {
                viewHolder.rankIcon.setVisibility(View.VISIBLE);
                viewHolder.rankIcon.setImageResource(R.drawable.rank_medal_2);
                viewHolder.rankText.setTextColor(Color.WHITE);
                viewHolder.rankText.setPadding(0, 0, 0, 0);
            } else if (position == 2) {
                viewHolder.rankIcon.setVisibility(View.VISIBLE);
                viewHolder.rankIcon.setImageResource(R.drawable.rank_medal_3);
                viewHolder.rankText.setTextColor(Color.WHITE);
                viewHolder.rankText.setPadding(0, 0, 0, 0);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                viewHolder.rankIcon.setVisibility(View.INVISIBLE);
                viewHolder.rankText.setTextColor(Color.parseColor("#999999"));
                viewHolder.rankText.setPadding(0, 0, 0, 0);
            }
            ScoreInfo scoreInfo = scores.get(position);
            // Ranks are 1-based and come from list order: position 0 shows "1".
            viewHolder.rankText.setText("" + (position + 1));
            viewHolder.nicknameText.setText(scoreInfo.nickname);
            viewHolder.scoreText.setText("" + scoreInfo.score);
            viewHolder.avatarView.setSmallMask();
            viewHolder.avatarView.loadAvatar(scoreInfo.avatar);
            return itemView;
        }

        private class ViewHolder {
            TextView nicknameText;
            TextView rankText;
            TextView scoreText;
            ImageView rankIcon;
            HeadIconView avatarView;

            private ViewHolder() {
            }
        }
    }
}
