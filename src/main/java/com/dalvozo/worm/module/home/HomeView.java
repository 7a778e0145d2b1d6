/*
 * Builds the home screen: it inflates the layout, shows the stored nickname and avatar, and routes
 * each button tap to a dialog, a game start or a screen on HomeActivity. The mail badge is always
 * drawn from the cached mail list on the main thread. When asked, the mail list is also requested
 * on the io scheduler, and its success callback redraws the badge. The static autoPopupEnabled
 * flag is shared by every instance: scheduleActivityNotice uses it up once by posting a delayed
 * notice fetch, and enableAutoPopup arms it again. In initViews, loadUserInfo runs before
 * scheduleActivityNotice, so the mail fetch sees the flag before it is cleared.
 */
package com.dalvozo.worm.module.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.GameActivity;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.base.DialogContainerView;
import com.dalvozo.worm.manager.NoticeManager;
import com.dalvozo.worm.remote.request.api.MailApi;
import com.dalvozo.worm.helper.dialog.DialogHelper;
import com.dalvozo.worm.helper.pref.MailPreUtil;
import com.dalvozo.worm.module.game.GameSettings;
import com.dalvozo.worm.module.home.activityplanning.ActivityPlanningView;
import com.dalvozo.worm.module.home.setting.SettingsView;
import com.dalvozo.worm.module.home.share.ShareGainCoinView;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.login.UserInfo;
import com.dalvozo.worm.module.net.entity.MailInfo;
import com.dalvozo.worm.module.net.handler.ActivityPlanningHandler;
import com.dalvozo.worm.module.net.handler.MailGetListHandler;
import com.dalvozo.worm.device.DeviceIdHelper;
import com.dalvozo.worm.util.DensityUtils;
import com.dalvozo.worm.widget.HeadIconView;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding.view.RxView;
import app.ui.drawable.TextDrawable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeView extends FrameLayout implements View.OnClickListener {

    /**
     * Static, so all HomeView instances share it. While true, loadUserInfo also fetches mail and
     * scheduleActivityNotice posts a notice fetch; scheduleActivityNotice sets it false and
     * enableAutoPopup sets it true.
     */
    public static boolean autoPopupEnabled = true;
    private TextView nicknameView;
    private HeadIconView avatarView;
    /**
     * Kept in step by onAttachedToWindow and onDetachedFromWindow; the notice callback reads it so
     * a popup is only shown for a view still in a window.
     */
    private boolean attachedToWindow = false;

    public HomeView(Context context) {
        super(context);
        initViews();
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Reached from LogoutAction. It replaces the device id, saves a fresh empty UserInfo over the
     * stored one, then ends the process with System.exit(0), so the caller never resumes.
     */
    static void resetDeviceAndExit(Void clickEvent) {
        String before = "Before reset device id: " + DeviceIdHelper.getDeviceId();
        DeviceIdHelper.resetDeviceId();
        String after = "After reset device id: " + DeviceIdHelper.getDeviceId();
        LoginHelper.saveUserInfo(new UserInfo());
        System.exit(0);
    }

    /**
     * The post happens only while the flag is set, but the flag is cleared either way. Views built
     * afterwards fetch no notice until enableAutoPopup is called.
     */
    private void scheduleActivityNotice() {
        if(autoPopupEnabled) {
            this.postDelayed(new HomeView.FetchActivityNoticeTask(), 1000L);
        }

        autoPopupEnabled = false;
    }

    private void openGameActivity() {
        GameActivity.start(this.getContext());
    }

    public static void enableAutoPopup() {
        autoPopupEnabled = true;
    }

    private void initViews() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.layout_home, this);
        this.avatarView = this.findViewById(R.id.avatarView);
        this.nicknameView = this.findViewById(R.id.nicknameText);
        // Must come before scheduleActivityNotice below: loadUserInfo passes autoPopupEnabled to
        // loadProfile, and that call would always see false once the flag is cleared.
        this.loadUserInfo();
        this.findViewById(R.id.signinContainer).setOnClickListener(this);
        this.findViewById(R.id.shareButton).setOnClickListener(this);
        this.findViewById(R.id.settingsButton).setOnClickListener(this);
        this.findViewById(R.id.noticeButton).setOnClickListener(this);
        this.findViewById(R.id.easyButton).setOnClickListener(this);
        this.findViewById(R.id.normalButton).setOnClickListener(this);
        this.findViewById(R.id.skinButton).setOnClickListener(this);
        this.findViewById(R.id.leaderboardButton).setOnClickListener(this);
        this.findViewById(R.id.signInContinerview).setOnClickListener(this);
        this.findViewById(R.id.mailButton).setOnClickListener(this);
        this.findViewById(R.id.gradeButton).setOnClickListener(this);
        this.scheduleActivityNotice();
        View logoutButton = this.findViewById(R.id.logoutButton);
        // Hidden from the start; its click stream below is still subscribed.
        logoutButton.setVisibility(GONE);
        // throttleFirst keeps only the first click in each 500 ms window, so a quick double tap
        // resets the device once.
        RxView.clicks(logoutButton).throttleFirst(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new HomeView.LogoutAction());
    }

    private void refreshMailBadge() {
        // Observable.just(null) emits one null item delivered on the main thread, so
        // updateMailBadge touches views there whatever thread calls this.
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new HomeView.MailBadgeAction(this));
    }

    void requestMailList(Object value) {
        // The argument is ignored. MailListCallback redraws the badge once the list arrives.
        MailApi.fetchMailList(new HomeView.MailListCallback());
    }

    /**
     * Counts cached mails whose canClaim() is true and caps the count at 99. For example, 120
     * claimable mails show "99", and 0 hides the badge.
     */
    void updateMailBadge(Object value) {
        int unreadCount = 0;
        Iterator<MailInfo> iterator = MailPreUtil.getMailList().iterator();

        while(iterator.hasNext()) {
            MailInfo mailInfo = iterator.next();
            if(mailInfo.canClaim()) {
                ++unreadCount;
            }
        }

        if(unreadCount < 0) {
            unreadCount = 0;
        }

        if(unreadCount >= 99) {
            unreadCount = 99;
        }

        ImageView badgeView = this.findViewById(R.id.mailBadge);
        if(unreadCount == 0) {
            badgeView.setVisibility(GONE);
        } else {
            badgeView.setVisibility(VISIBLE);
            // Draws the count as white text on a red rounded rectangle whose corner radius is 8 dp
            // converted to pixels.
            badgeView.setImageDrawable(TextDrawable.builder().style().textColor(this.getResources().getColor(R.color.white)).shape().roundRect(String.valueOf(unreadCount), this.getResources().getColor(R.color.red_F24240), DensityUtils.dpToPx(this.getContext(), 8.0F)));
        }

    }

    public void loadUserInfo() {
        UserInfo userInfo = LoginHelper.getUserInfo();
        this.nicknameView.setText(userInfo.nickname);
        this.avatarView.loadAvatar(userInfo.avatar);
        // The shared flag decides whether loadProfile also requests the mail list from the
        // network.
        this.loadProfile(autoPopupEnabled);
    }

    /**
     * Each field is applied only when it is non-null and non-empty. The view and the stored value
     * are updated together, and exceptions are swallowed so a failure in one field does not stop
     * the other.
     */
    public void updateUserInfo(String nickname, String avatar) {
        if(nickname != null && !nickname.equals("")) {
            try {
                this.nicknameView.setText(nickname);
                LoginHelper.setNickname(nickname);
            } catch (Exception e) {
            }
        }

        if(avatar != null && !avatar.equals("")) {
            try {
                this.avatarView.loadAvatar(avatar);
                LoginHelper.setAvatar(avatar);
            } catch (Exception e) {
            }
        }

    }

    /**
     * The badge is first refreshed from the cache. With fetchMails true, requestMailList runs on
     * the io scheduler, and any error there is only printed by ErrorLogger.
     */
    public void loadProfile(boolean fetchMails) {
        this.refreshMailBadge();
        if(fetchMails) {
            Observable.just(null).observeOn(Schedulers.io()).subscribe(new HomeView.MailRefreshAction(this), new HomeView.ErrorLogger());
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachedToWindow = true;
    }

    /**
     * Several branches cast the context to HomeActivity, so those buttons work only when this view
     * is hosted by HomeActivity.
     */
    public void onClick(View view) {
        int id = view.getId();
        DialogContainerView dialogView;
        if(id == R.id.shareButton) {
            dialogView = new ShareGainCoinView(this.getContext());
            DialogHelper.show(this.getContext(), dialogView, 1);
        } else if(id == R.id.settingsButton) {
            dialogView = new SettingsView(this.getContext());
            DialogHelper.show(this.getContext(), dialogView, 1);
        } else if(id == R.id.noticeButton) {
            ActivityPlanningView planningView = new ActivityPlanningView(this.getContext());
            // Uses whatever notice NoticeManager holds now. Unlike the automatic popup, it shows
            // the notice whatever its type.
            planningView.showNotice(NoticeManager.getInstance().getNoticeInfo());
            DialogHelper.show(this.getContext(), planningView, 1);
        } else if(id == R.id.easyButton) {
            // Easy saves game type 2 and normal saves 1. The type is stored before GameActivity is
            // started.
            GameSettings.saveGameType(2);
            this.openGameActivity();
        } else if(id == R.id.normalButton) {
            GameSettings.saveGameType(1);
            this.openGameActivity();
        } else if(id == R.id.skinButton) {
            ((HomeActivity)this.getContext()).showSkinView();
        } else if(id == R.id.leaderboardButton) {
            ((HomeActivity)this.getContext()).showLeaderboardSafely();
        } else if(id == R.id.signInContinerview) {
            ((HomeActivity)this.getContext()).showDailyCheckIn();
        } else if(id == R.id.mailButton) {
            ((HomeActivity)this.getContext()).showMail();
        } else if(id == R.id.gradeButton) {
            // Opens a store page through an ACTION_VIEW intent. Any failure, such as no app able
            // to handle the link, is swallowed.
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gator.popdw"));
                this.getContext().startActivity(intent);
            } catch (Exception e) {
            }
        } else if(id == R.id.signinContainer) {
            ((HomeActivity)this.getContext()).showSignInDialog();
        }

    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attachedToWindow = false;
    }

    /**
     * Subscriber for the throttled logout clicks; it just forwards to the static reset method.
     */
    final class LogoutAction implements Action1<Void> {
        LogoutAction() {
        }

        public void call(Void clickEvent) {
            HomeView.resetDeviceAndExit(clickEvent);
        }
    }

    /**
     * Holds the HomeView it was built with and triggers the network mail request on the scheduler
     * loadProfile chose.
     */
    final class MailRefreshAction implements Action1<Object> {
        private HomeView holder;

        public MailRefreshAction(HomeView homeView) {
            this.holder = homeView;
        }

        public void call(Object value) {
            this.holder.requestMailList(value);
        }
    }

    /**
     * Holds the HomeView it was built with and runs the badge update on the main thread.
     */
    final class MailBadgeAction implements Action1<Object> {
        private HomeView holder;

        public MailBadgeAction(HomeView homeView) {
            this.holder = homeView;
        }

        public void call(Object value) {
            this.holder.updateMailBadge(value);
        }
    }

    final class ErrorLogger implements Action1<Throwable> {
        ErrorLogger() {
        }

        public void call(Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * On success it redraws the badge from the cache through refreshMailBadge rather than from the
     * passed list. On failure it does nothing, so the old badge stays.
     */
    class MailListCallback implements MailGetListHandler.Listener {
        MailListCallback() {
        }

        public void onMailsLoaded(@NonNull List<MailInfo> mails) {
            HomeView.this.refreshMailBadge();
        }

        public void onFailure(@NonNull String message) {
        }
    }

    /**
     * Posted 1000 ms after creation. The callback shows an ActivityPlanningView dialog only when
     * the view is still attached and the notice type is 1 or 2; any other type shows nothing.
     */
    class FetchActivityNoticeTask implements Runnable {
        public void run() {
            NoticeManager.getInstance().fetchNotice(new ActivityNoticeCallback());
        }

        class ActivityNoticeCallback implements ActivityPlanningHandler.Callback {
            ActivityNoticeCallback() {
            }

            public void onNotice(String message, ActivityPlanningHandler.NoticeInfo noticeInfo) {
                if(HomeView.this.attachedToWindow) {
                    int type = noticeInfo.type;
                    if(type == 1 || type == 2) {
                        ActivityPlanningView planningView = new ActivityPlanningView(HomeView.this.getContext());
                        planningView.showNotice(noticeInfo);
                        DialogHelper.show(HomeView.this.getContext(), planningView, 1);
                    }
                }
            }
        }
    }
}
