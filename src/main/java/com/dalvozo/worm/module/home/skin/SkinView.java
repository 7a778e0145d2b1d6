/*
 * Runs the skin shop screen: it shows the user's coin count, a grid of skins, an ad banner and a
 * button that opens the share-for-coins panel. Two lists drive the grid: ownedSkins, first taken
 * from UserSkinManager's local copy and later replaced by its refresh, and allSkins, rebuilt by
 * filterSkins from the configured skins. SkinAdapter reads allSkins and checks each entry against
 * ownedSkins, so each change to either list is followed by notifyDataSetChanged. Tapping an owned
 * skin flips its selected flag; tapping an unowned one checks the coin balance and leads to a
 * purchase confirmation or a free-coin prompt.
 */
package com.dalvozo.worm.module.home.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.manager.ConfigManager;
import com.dalvozo.worm.manager.UserSkinManager;
import com.dalvozo.worm.remote.request.api.ProfileApi;
import com.dalvozo.worm.helper.config.SkinConfig;
import com.dalvozo.worm.helper.dialog.ChoiceListener;
import com.dalvozo.worm.helper.dialog.DialogHelper;
import com.dalvozo.worm.util.GameStatsTracker;
import com.dalvozo.worm.module.game.util.ToastUtil;
import com.dalvozo.worm.module.home.share.ShareGainCoinView;
import com.dalvozo.worm.module.login.LoginCallback;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.login.UserInfo;
import com.dalvozo.worm.module.net.handler.SimpleSuccessHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SkinView extends LinearLayout {

    private Context context;
    // coin
    private TextView coinText;

    // skins
    ArrayList<SkinConfig> allSkins = new ArrayList<SkinConfig>();
    private GridView gridView;
    private SkinAdapter adapter;
    // 皮肤已购列表
    ArrayList<SkinConfig> ownedSkins = new ArrayList<SkinConfig>();

    private ImageView backButton;   // 返回按钮
    private ImageView freeCoinButton;

    /**
     * Created on first use in showShareDialog and reused after that, so its listeners and loaded
     * data carry over between openings.
     */
    private ShareGainCoinView shareView;

    public SkinView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    //主页商店 的 布局
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.shop, this);
        gridView = findViewById(R.id.game_skins);
        backButton = findViewById(R.id.back);
        freeCoinButton = findViewById(R.id.free_coin);
        coinText = findViewById(R.id.coin);

        backButton.setOnClickListener(new HomeClickListener());
        freeCoinButton.setOnClickListener(new ShareDialogClickListener());

        // Coins and grid are filled before the ad request, which loads into the AdView from the
        // layout.
        refreshCoins();
        loadData();
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadData() {
        adapter = new SkinAdapter();
        gridView.setAdapter(adapter);

        // 已购买的皮肤
        List<SkinConfig> owns = UserSkinManager.getInstance().getOwnedSkinConfigs();
        // The owned list must be filled before filterSkins, which keeps a skin that is not
        // displayed only when isOwned finds it.
        ownedSkins.addAll(owns);

        filterSkins();

        adapter.notifyDataSetChanged();
        // The remote skin list replaces the local owned list and then filters the configured skins
        // again, so a hidden skin that turns out to be owned comes back.
        UserSkinManager.getInstance().refreshSkins(new SkinDataListener());
    }


    /**
     * SkinDataListener class
     */
    class SkinDataListener implements UserSkinManager.SkinListCallback {

        @Override
        public void onSkinsLoaded(ArrayList<SkinConfig> obj) {
            // Replaces rather than merges, so a skin missing from the new list stops counting as
            // owned and may drop out of the grid.
            ownedSkins.clear();
            ownedSkins.addAll(obj);
            filterSkins();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * FreeCoinDialogListener class
     */
    class FreeCoinDialogListener implements ChoiceListener {
        @Override
        public void onPositive() {
            // Nothing happens
        }

        @Override
        public void onNegative() {
            grantFreeCoins();
        }
    }

    /**
     * 是否满足购买皮肤的 金额
     */
    private void trySelectSkin(SkinConfig skin) {
        // Compares with the cached coin total, and an equal balance is enough: 100 coins can buy a
        // skin costing 100.
        if (LoginHelper.getUserInfo().coin >= skin.cost) {
            confirmBuy(skin);
        } else {
            promptFreeCoins();
        }
    }

    /**
     * doBuySkin
     * 函数：购买皮肤
     */
    private void buySkin(final SkinConfig skin) {
        UserSkinManager.getInstance().buySkin(skin, new SimpleSuccessHandler.Callback() {
            @Override
            public void onSuccess() {

                ToastUtil.showToast("Successful purchase");
                skin.setSelected(true);
                GameStatsTracker.getInstance().report();

                // Same skin_id match as isOwned, so coins are deducted and the skin recorded only
                // when its id is not already in ownedSkins.
                boolean owned = false;
                int index = 0, size = ownedSkins.size();
                while (index < size) {
                    if (ownedSkins.get(index).skin_id == skin.skin_id) {
                        owned = true;
                        break;
                    }
                    index++;
                }

                if (!owned) {
                    // Coins drop locally first: 150 coins and a cost of 100 show 50 in
                    // refreshCoins, and syncUserCoins repaints the label again once the profile
                    // request answers.
                    LoginHelper.addCoin(-skin.cost);
                    ownedSkins.add(skin);
                    UserSkinManager.getInstance().addOwnedSkin(skin.skin_id);
                    UserSkinManager.getInstance().makeUserSkinJsonString();
                }
                adapter.notifyDataSetChanged();

                refreshCoins();
                syncUserCoins();
            }
        });
    }


    /**
     * SkinAdapter class
     */
    class SkinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allSkins.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SkinCell cell = null;
            // Uses the recycled cell when the grid passes one; every call binds it again and sets
            // a fresh click listener, so nothing from the previous position remains.
            if (convertView == null) {
                cell = new SkinCell(context);
                convertView = cell;
            } else {
                cell = (SkinCell) convertView;
            }
            final SkinConfig skin = allSkins.get(position);
            boolean owned = isOwned(skin.skin_id);
            cell.bind(skin, owned);

            cell.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Ownership is checked again at click time, since the refresh may have
                    // replaced ownedSkins after this cell was bound.
                    if (isOwned(skin.skin_id)) {

                        // Owned skins only flip the in-memory selected flag; selecting reports
                        // stats, deselecting does not.
                        if (skin.isSelected()) {
                            skin.setSelected(false);
                        } else {
                            //设置皮肤使用状态
                            skin.setSelected(true);

                            GameStatsTracker.getInstance().report();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // 未购买：检查金额是否足够购买
                        trySelectSkin(skin);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 皮肤是否被购买
     */
    private boolean isOwned(int skin_id) {
        for (SkinConfig skin : ownedSkins) {
            if (skin.skin_id == skin_id) {
                return true;
            }
        }
        return false;
    }


    /**
     * HomeClickListener class
     */
    class HomeClickListener implements OnClickListener {
        public void onClick(View v) {
            ((HomeActivity) context).hideOverlay();
        }
    }

    /**
     * ShareDialogClickListener class
     */
    class ShareDialogClickListener implements OnClickListener {
        public void onClick(View v) {
            showShareDialog();
        }
    }

    private void refreshCoins() {
        UserInfo profile = LoginHelper.getUserInfo();
        // Reads the cached profile's coin count; the purchase path and syncUserCoins both call
        // this to repaint the label.
        coinText.setText("" + profile.coin);
    }


    private void filterSkins() {
        ArrayList<SkinConfig> skins = new ArrayList<SkinConfig>();
        List<SkinConfig> configured = ConfigManager.getInstance().getSkinInfos();
        for (int i = 0, size = configured.size(); i < size; i++) {
            SkinConfig skin = configured.get(i);
            // A skin is kept if it is displayed or already owned; the result replaces allSkins.
            if (skin.isDisplayed() || isOwned(skin.skin_id)) {
                skins.add(skin);
            }
        }
        // Cleared and refilled in place because the adapter reads this same list object.
        allSkins.clear();
        allSkins.addAll(skins);
    }


    private void confirmBuy(final SkinConfig skin) {
        String content = "Spend " + skin.cost + " Coins to buy it?";
        DialogHelper.showChoiceDialog(getContext(), content, "Yes", "No", new ChoiceListener() {
            @Override
            public void onPositive() {
                // Nothing happens
            }

            @Override
            public void onNegative() {
                buySkin(skin);
            }
        });
    }


    private void promptFreeCoins() {
        String content = "Not enough Coins.\r\nGet FREE Coins by watching an AD Video?";
        DialogHelper.showChoiceDialog(getContext(), content, "Yes", "No", new FreeCoinDialogListener());
    }

    private void showShareDialog() {
        if (null == shareView) {
            shareView = new ShareGainCoinView(context);
        }
        DialogHelper.show(context, shareView, 1);
    }

    private void grantFreeCoins() {
        // Adds a fixed 20 coins locally and repaints the label looked up by R.id.coin, the same
        // view held in coinText.
        LoginHelper.addCoin(20);
        ((TextView) SkinView.this.findViewById(R.id.coin)).setText("" + LoginHelper.getUserInfo().coin);
        ToastUtil.showToast("You have got 20 Coins!");
    }

    private void syncUserCoins() {
        // Requests the profile and repaints on reply; refreshCoins reads LoginHelper's cached
        // info, not the callback's info argument.
        ProfileApi.fetchUserInfo(new LoginCallback() {
            @Override
            public void onUserInfoLoaded(final UserInfo info) {
                refreshCoins();
            }
        });
    }

}
