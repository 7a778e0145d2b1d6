/*
 * Hosts two profile panels and shows exactly one of them, refreshing the one it shows.
 * VisitorInfoView is shown when LoginHelper reports a visitor login, and LoginInfoView otherwise.
 * The choice is made during construction and again on each external refresh() call, so a change of
 * login type appears only after refresh() runs.
 */
package com.dalvozo.worm.module.home.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.module.login.LoginHelper;

public class UserInfoView extends LinearLayout {

    private Context context;

    private ImageView avatarButton;
    private LoginInfoView loginInfoView;
    private VisitorInfoView visitorInfoView;

    public UserInfoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_user_info, this);

        avatarButton = findViewById(R.id.btn_avatar);
        visitorInfoView = findViewById(R.id.view_visitorInfo);
        // Both panels are built by their own constructors while view_user_info inflates. Only the
        // visible one is refreshed.
        loginInfoView = findViewById(R.id.view_loginInfo);

        // The avatar button only asks the hosting HomeActivity to hide its overlay, so the context
        // must be a HomeActivity.
        avatarButton.setOnClickListener(new LoginButtonClickListener());

        refresh();
    }

    private void showLoginInfo() {//展示登陆用户信息
        // INVISIBLE, unlike GONE, keeps the hidden panel's layout space.
        visitorInfoView.setVisibility(INVISIBLE);
        loginInfoView.setVisibility(VISIBLE);
        loginInfoView.refresh();
    }

    private void showVisitorInfo() {//展示游客用户信息
        visitorInfoView.setVisibility(VISIBLE);
        loginInfoView.setVisibility(INVISIBLE);
        visitorInfoView.refresh();
    }

    public void refresh() {

        if (LoginHelper.isVisitor()) { // 游客展示的内容——
            showVisitorInfo();
        } else {                           // 非游客展示的内容——
            showLoginInfo();
        }
    }

    class LoginButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            ((HomeActivity) context).hideOverlay();
        }

    }

}
