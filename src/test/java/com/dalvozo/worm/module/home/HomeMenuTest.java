/*
 * Exercises each home-menu feature from its button under Robolectric, with HomeActivity started
 * through HomeActivityTest.startHome and GameServerStub answering requests. home records the
 * player's uid first, since the server's owned skins and share codes are looked up by it. answer
 * and the dialog waits use ShadowDialog's latest dialog, which is reset once read so the next wait
 * sees a new one. cell measures and lays out the skin grid on each call, so its cells exist as
 * child views that show the current state.
 */
package com.dalvozo.worm.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvozo.worm.R;
import com.dalvozo.worm.TestHost;
import com.dalvozo.worm.activity.GameActivity;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.activity.HomeActivityTest;
import com.dalvozo.worm.common.util.KeyValueStore;
import com.dalvozo.worm.helper.config.SkinConfig;
import com.dalvozo.worm.helper.pref.GamePrefs;
import com.dalvozo.worm.module.game.RouletteView;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.home.activityplanning.ActivityPlanningView;
import com.dalvozo.worm.module.home.setting.SettingsView;
import com.dalvozo.worm.module.home.share.ShareGainCoinView;
import com.dalvozo.worm.module.home.skin.SkinCell;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.stub.GameServerStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The home menu's features, each from its button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HomeMenuTest {
    GameServerStub server;
    HomeActivity activity;
    String uid;

    void home() throws Exception {
        server = GameServerStub.start();
        uid = LoginHelper.ensureUid(null);
        activity = HomeActivityTest.startHome();
    }

    /** Presses a button of the choice dialog that is open. */
    void answer(int buttonId) {
        TestHost.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        dialog.findViewById(buttonId).performClick();
        TestHost.until(() -> true);
    }

    SkinCell cell(int skinId) {
        GridView grid = activity.findViewById(R.id.game_skins);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1280, 2000);
        // Child skinId - 1 is taken as the cell for that skin, so ids are read as running from 1
        // in grid order.
        return (SkinCell) grid.getChildAt(skinId - 1);
    }

    int coins() {
        return LoginHelper.getUserInfo().coin;
    }

    @Test
    public void theSkinShopSellsChoosesAndOffersFreeCoins() throws Exception {
        home();
        activity.findViewById(R.id.skinButton).performClick();
        // The wait ends once the server has an owned-skins entry for this uid.
        TestHost.until(() -> server.ownedSkins.containsKey(uid));
        assertEquals(14, ((GridView) activity.findViewById(R.id.game_skins)).getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.adView));
        // Skin 3 shows no price and skin 11 does.
        assertEquals(View.INVISIBLE, cell(3).findViewById(R.id.price_layout).getVisibility());
        assertEquals(View.VISIBLE, cell(11).findViewById(R.id.price_layout).getVisibility());

        cell(3).performClick();
        assertEquals(3, SkinConfig.getSelectedSkinId());
        assertEquals(View.VISIBLE, cell(3).findViewById(R.id.is_selected).getVisibility());
        assertEquals(View.INVISIBLE, cell(4).findViewById(R.id.is_selected).getVisibility());

        // Coins are set to exactly 150; buying skin 11 leaves 50, so it costs 100.
        LoginHelper.addCoin(150 - coins());
        cell(11).performClick();
        answer(R.id.negative_tv);
        TestHost.until(() -> server.ownedSkins.get(uid).contains(11) && coins() == 50);
        assertEquals(11, SkinConfig.getSelectedSkinId());

        // With 50 coins, the dialog for skin 12 ends in a 20-coin credit instead of a purchase: 50
        // + 20 = 70, and skin 12 stays unowned.
        cell(12).performClick();
        answer(R.id.negative_tv);
        assertEquals(70, coins());
        assertFalse(server.ownedSkins.get(uid).contains(12));
    }

    @Test
    public void aHiddenSkinThatTheServerSaysIsOwnedShowsInTheShop() throws Exception {
        GameServerStub.start().hiddenSkins.add(13);
        try {
            home();
            // Bought elsewhere: only the server knows it yet.
            server.skins(uid).add(13);
            activity.findViewById(R.id.skinButton).performClick();
            // The grid reaching 14 cells shows that the hidden skin 13 appeared once the server
            // reported it owned.
            TestHost.until(() -> ((GridView) activity.findViewById(R.id.game_skins)).getAdapter().getCount() == 14);
        } finally {
            // Clearing in finally keeps skin 13 from staying hidden for later tests, even if the
            // wait fails.
            server.hiddenSkins.clear();
        }
    }

    @Test
    public void theLeaderboardShowsTheServersListsCachesThemAndSwitchesByTab() throws Exception {
        server = GameServerStub.start();
        JsonObject score = new JsonObject();
        // Ann leads on length (900 vs 400) and Bob on kills (7 vs 3), so the first row changing
        // from Ann to Bob shows that the hv tab orders differently from hw.
        for (String[] row : new String[][] {{"u-a", "Ann", "3", "900"}, {"u-b", "Bob", "7", "400"}}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("uid", row[0]);
            entry.addProperty("nickname", row[1]);
            // Bob has no avatar: his row shows the default picture.
            if (row[1].equals("Ann")) {
                entry.addProperty("avatar", "");
            }
            entry.addProperty("kill", Integer.parseInt(row[2]));
            entry.addProperty("length", Integer.parseInt(row[3]));
            entry.addProperty("game_mode", 1);
            entry.addProperty("day", java.time.LocalDate.now().toString());
            server.scores.add(entry);
        }
        home();
        activity.findViewById(R.id.leaderboardButton).performClick();
        ListView rows = activity.findViewById(R.id.hy);
        activity.findViewById(R.id.hn).performClick();
        activity.findViewById(R.id.hw).performClick();
        // The wait also covers the rank.a cache, which must later hold Bob's row.
        TestHost.until(() -> rows.getAdapter().getCount() >= 2 && KeyValueStore.getString("rank.a") != null);
        assertEquals("Ann", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.hj)).getText().toString());
        activity.findViewById(R.id.hv).performClick();
        assertEquals("Bob", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.hj)).getText().toString());
        assertTrue(KeyValueStore.getString("rank.a").contains("Bob"));
    }

    @Test
    public void shareAndGainCoinsShowsTheCoinsTheCodeEarnedSharesAndCopiesTheShareLink() throws Exception {
        home();
        // Credits of 20 yesterday and 10 today must show as 10 for today and 30 in total.
        server.creditShare(server.shareCode(uid), LocalDate.now().minusDays(1), 20);
        server.creditShare(server.shareCode(uid), LocalDate.now(), 10);
        activity.findViewById(R.id.shareButton).performClick();
        ShareGainCoinView share = HomeActivityTest.dialogView(ShareGainCoinView.class);
        TestHost.until(() -> ((TextView) share.findViewById(R.id.share_link)).getText().toString().startsWith(server.url("/share/")));
        assertEquals("10", ((TextView) share.findViewById(R.id.today_reward)).getText().toString());
        assertEquals("30", ((TextView) share.findViewById(R.id.total_reward)).getText().toString());
        String link = ((TextView) share.findViewById(R.id.share_link)).getText().toString();
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent carries the link as its text, with a read grant.
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        share.findViewById(R.id.copy).performClick();
        TestHost.until(() -> true);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text only has to end with the link, so text before it is allowed.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(link));
    }

    @Test
    public void settingsToggleTheControlSideAndSoundsAndCloseOrSignIn() throws Exception {
        home();
        activity.findViewById(R.id.settingsButton).performClick();
        SettingsView settings = HomeActivityTest.dialogView(SettingsView.class);
        settings.findViewById(R.id.right_toggle).performClick();
        // Each preference is read with a default of true, so false proves that the toggle stored a
        // value.
        assertFalse(GamePrefs.getInstance().getBoolean("is_operate_left", true));
        settings.findViewById(R.id.bg_v_toggle).performClick();
        settings.findViewById(R.id.v_toggle).performClick();
        assertFalse(GamePrefs.getInstance().getBoolean("game_bg_voc", true));
        assertFalse(GamePrefs.getInstance().getBoolean("game_voc", true));
        // As a guest the logout entry reads as a sign-in prompt, and pressing it opens the account
        // overlay.
        assertEquals("Please log in", ((TextView) settings.findViewById(R.id.logout)).getText().toString());
        settings.findViewById(R.id.logout).performClick();
        assertTrue(HomeActivityTest.overlay(activity) instanceof com.dalvozo.worm.module.home.user.UserInfoView);
        settings.findViewById(R.id.close).performClick();
    }

    @Test
    public void theControlSidePlacesTheGamesControls() throws Exception {
        GameServerStub.start();
        GamePrefs.getInstance().putBoolean("is_operate_left", false);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        RouletteView roulette = game.findViewById(R.id.roulette_view);
        // With the controls on the right, the joystick's left edge is the screen width minus
        // RouletteView.height plus baseSize, and the action button moves to the left.
        assertEquals(DisplayUtil.getScreenWidth() - RouletteView.height + RouletteView.baseSize, roulette.left);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) roulette.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) game.findViewById(R.id.nis_button).getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
    }

    @Test
    public void theNoticePopsUpAndItsCoinsAreCreditedOnceADay() throws Exception {
        // enableAutoPopup is called before home so the notice appears on start without a button
        // press.
        HomeView.enableAutoPopup();
        home();
        ActivityPlanningView notice = HomeActivityTest.dialogView(ActivityPlanningView.class);
        assertEquals("Daily coins", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        int before = coins();
        notice.findViewById(R.id.btn_submit).performClick();
        TestHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message_tv) != null);
        assertEquals("Successfully received", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());
        // The first claim credits 10 coins; the second, opened from the notice button, is refused
        // and leaves the balance at before + 10.
        assertEquals(before + 10, coins());
        // The reset keeps dialogView from returning the first notice again.
        ShadowDialog.reset();
        activity.findViewById(R.id.noticeButton).performClick();
        ActivityPlanningView again = HomeActivityTest.dialogView(ActivityPlanningView.class);
        again.findViewById(R.id.btn_submit).performClick();
        TestHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message_tv) != null);
        assertEquals("Sorry, you have collected Coins today, please come back tomorrow!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());
        assertEquals(before + 10, coins());
    }

    @Test
    public void theRulesButtonPagesThroughTheRules() throws Exception {
        home();
        activity.findViewById(R.id.signInContinerview).performClick();
        ViewPager pages = activity.findViewById(R.id.rule_pager);
        // The rules pager has three pages, and rule_back closes the overlay, leaving the holder
        // empty.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        assertEquals(2, pages.getCurrentItem());
        activity.findViewById(R.id.rule_back).performClick();
        assertEquals(null, HomeActivityTest.overlay(activity));
    }
}
