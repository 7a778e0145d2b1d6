package com.dalvozo.worm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvozo.worm.R;
import com.dalvozo.worm.base.HomeContainerView;
import com.dalvozo.worm.helper.clip.ImagePicker;
import com.dalvozo.worm.helper.dialog.DialogHelper;
import com.dalvozo.worm.helper.update.UpdateUtil;
import com.dalvozo.worm.module.game.nickname.GameSession;
import com.dalvozo.worm.module.home.AvatarModifyView;
import com.dalvozo.worm.module.home.HomeView;
import com.dalvozo.worm.module.home.LoadingView;
import com.dalvozo.worm.module.home.NicknameModifyView;
import com.dalvozo.worm.module.home.mail.MailView;
import com.dalvozo.worm.module.home.setting.SettingsView;
import com.dalvozo.worm.module.home.skin.SkinView;
import com.dalvozo.worm.module.home.user.UserInfoView;
import com.dalvozo.worm.ui.RankView;
import com.dalvozo.worm.ui.RuleView;

/**
 * The launcher: the loading screen, then the home menu, with one page at a time shown over it.
 */
public class HomeActivity extends BaseActivity implements LoadingView.LoadingListener {
    private HomeContainerView containerView;
    private FrameLayout overlayView;
    private HomeView homeView;
    private UserInfoView userInfoView;
    private AvatarModifyView avatarModifyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay is added after the container, so it is drawn above it and receives touches
        // first.
        FrameLayout root = new FrameLayout(this);
        containerView = new HomeContainerView(this);
        overlayView = new FrameLayout(this);
        root.addView(containerView);
        root.addView(overlayView);
        setContentView(root);
        LoadingView loadingView = new LoadingView(this);
        // Loading shows first; onLoadingComplete later replaces it with the home menu.
        containerView.showView(loadingView);
        loadingView.startLoading(this);
        // The ban words are fetched while loading, so the first name chosen is checked too.
        GameSession.getInstance();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        UpdateUtil.getInstance().registerDownloadReceiver(this);
        UpdateUtil.getInstance().checkUpdate();
    }

    @Override
    protected void onDestroy() {
        UpdateUtil.getInstance().unregisterDownloadReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onLoadingComplete() {
        // homeView stays null until now, so refreshUserInfo skips the header during loading.
        homeView = new HomeView(this);
        containerView.showView(homeView);
    }

    private void showOverlay(View page) {
        // Only one page shows at a time; a new page replaces whatever was open.
        overlayView.removeAllViews();
        overlayView.addView(page);
    }

    /**
     * The page's changes (name, avatar, mails) then show in the home header.
     */
    public void hideOverlay() {
        overlayView.removeAllViews();
        // Cleared before refreshing, so the closed account panel is not refreshed.
        userInfoView = null;
        refreshUserInfo();
    }

    public void setMenuVisible(boolean visible) {
        // INVISIBLE keeps the menu's layout space, unlike GONE.
        containerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showSkinView() {
        showOverlay(new SkinView(this));
    }

    public void showLeaderboardSafely() {
        showOverlay(new RankView(this));
    }

    public void showMail() {
        showOverlay(new MailView(this));
    }

    /**
     * The account panel: the visitor's or the signed-in user's.
     */
    public void showSignInDialog() {
        // Kept so refreshUserInfo can update the panel while it is open.
        userInfoView = new UserInfoView(this);
        showOverlay(userInfoView);
    }

    /**
     * No check-in page exists; the button opens the rules, the one page that nothing else opens.
     */
    public void showDailyCheckIn() {
        showOverlay(new RuleView(this));
    }

    public void showAvatarModify() {
        // Kept so onActivityResult can hand the uploaded picture to this page.
        avatarModifyView = new AvatarModifyView(this);
        DialogHelper.show(this, avatarModifyView, 1);
    }

    /**
     * After a profile change: the home header and an open account panel show it.
     */
    public void refreshUserInfo() {
        if (homeView != null) {
            homeView.loadUserInfo();
        }
        if (userInfoView != null) {
            userInfoView.refresh();
        }
    }

    /**
     * The visitor panel's settings area.
     */
    public void onReady() {
        DialogHelper.show(this, new SettingsView(this), 1);
    }

    /**
     * The visitor panel's login area: a signed-out player first chooses a name on a page in the
     * account panel's place, which the account panel then takes back. The page dims the menu and
     * keeps touches from it.
     */
    public void onSignedOut() {
        NicknameModifyView page = new NicknameModifyView(this);
        page.setBackgroundResource(R.color.panel);
        page.setClickable(true);
        showOverlay(page);
    }

    /**
     * Camera, gallery and crop results of an avatar change; the uploaded picture becomes the
     * avatar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.handleActivityResult(this, true, requestCode, resultCode, data, new ImagePicker.OnImageSelectedListener() {
            @Override
            public void onImageSelected(String url) {
                // Null when no avatar page has been opened in this activity.
                if (avatarModifyView != null) {
                    avatarModifyView.setAvatarUrl(url);
                }
            }
        });
    }
}
