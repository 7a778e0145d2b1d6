/*
 * Profile panel for visitor logins. It shows the stored avatar and nickname, and forwards taps on
 * the login area, settings area and avatar to the hosting HomeActivity. Clicks come through
 * RxBinding streams rather than plain listeners, and each stream is throttled. refresh() re-reads
 * only the avatar and nickname from LoginHelper.
 */
package com.dalvozo.worm.module.home.user;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.login.UserInfo;
import com.dalvozo.worm.widget.HeadIconView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import com.jakewharton.rxbinding.view.RxView;

public class VisitorInfoView extends LinearLayout {

    private Context context;

    private HeadIconView headIcon;

    private LinearLayout loginButtonArea;//登陆按钮区域
    private LinearLayout settingsArea;//设置按钮区域
    private TextView nicknameText;//昵称区域
    private TextView loginHintText;//登陆框文字提示


    public VisitorInfoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public VisitorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.fragment_setting_info, this);
        headIcon = findViewById(R.id.iv_avatar);
        nicknameText = findViewById(R.id.tv_user_nickname);
        loginButtonArea = findViewById(R.id.ll_login);
        settingsArea = findViewById(R.id.ll_settings);
        loginHintText = findViewById(R.id.tv_login_hint);

        // throttleFirst passes the first click and drops further clicks for 500 ms, so a double
        // tap 200 ms apart fires once. observeOn keeps each handler on the main thread.
        RxView.clicks(loginButtonArea).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoginClickListener());
        RxView.clicks(settingsArea).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new SettingsClickListener());
        RxView.clicks(headIcon).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new HeadClickListener());

        // loginHint is declared at the end of the class, but its initializer runs before the
        // constructor body calls initViews, so it is already set here. Html.fromHtml parses it, so
        // any markup in it renders.
        loginHintText.setText(Html.fromHtml(loginHint));
    }

    public void refresh() {
        UserInfo userInfo = LoginHelper.getUserInfo();
        headIcon.loadAvatar(userInfo.avatar);
        nicknameText.setText(userInfo.nickname);

    }

    /**
     * Each Action1 below casts the context to HomeActivity and makes one call on it, with no other
     * logic.
     */
    class HeadClickListener implements Action1<Void> {
        @Override
        public void call(Void aVoid) {
            ((HomeActivity) context).showAvatarModify();
        }
    }

    class LoginClickListener implements Action1<Void> {
        @Override
        public void call(Void aVoid) {
            ((HomeActivity) context).onSignedOut();
        }
    }

    class SettingsClickListener implements Action1<Void> {
        @Override
        public void call(Void aVoid) {
            ((HomeActivity) context).onReady();
        }
    }


    String loginHint = "Please Login...";
}
