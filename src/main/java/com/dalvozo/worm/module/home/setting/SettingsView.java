/*
 * Builds the settings dialog panel: it inflates the layout, attaches one shared click listener to
 * six views, and paints every toggle from GamePrefs. Each toggle reads or writes a boolean
 * preference (background sound, sound, left or right control side) and changes its own image at
 * once, so the screen and the stored value stay in step without a full refresh. The login row
 * shows visitor or logged-in status. Its button either opens the sign-in dialog or requests a
 * logout, and both paths close the panel; both need the view's context to be a HomeActivity.
 */
package com.dalvozo.worm.module.home.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.base.DialogContainerView;
import com.dalvozo.worm.remote.request.api.LoginApi;
import com.dalvozo.worm.helper.pref.GamePrefs;
import com.dalvozo.worm.dialog.DialogManager;
import com.dalvozo.worm.module.login.LoginCallback;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.login.UserInfo;

/**
 * 设置页
 */
public class SettingsView extends DialogContainerView {

    private ImageView bgVocToggle;
    private ImageView vocToggle;
    private ImageView leftToggle;
    private ImageView rightToggle;
    private ImageView directionBackground;
    private TextView statusText;
    private TextView logoutText;
    private ImageView closeButton;
    /**
     * One listener instance serves every clickable view and tells them apart by comparing the
     * clicked View with the stored fields.
     */
    View.OnClickListener clickListener = new SettingsClickListener();
    private Context context;

    public SettingsView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below can only follow the inflate.
        LayoutInflater.from(context).inflate(R.layout.settings, this);
        bgVocToggle = findViewById(R.id.bg_v_toggle);
        vocToggle = findViewById(R.id.v_toggle);
        leftToggle = findViewById(R.id.left_toggle);
        rightToggle = findViewById(R.id.right_toggle);
        directionBackground = findViewById(R.id.direction_bg);
        statusText = findViewById(R.id.status);
        logoutText = findViewById(R.id.logout);
        closeButton = findViewById(R.id.close);

        bgVocToggle.setOnClickListener(clickListener);
        vocToggle.setOnClickListener(clickListener);
        leftToggle.setOnClickListener(clickListener);
        rightToggle.setOnClickListener(clickListener);
        logoutText.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        refreshSettings();
    }

    /**
     *
     * 函数：用户获取设置
     *
     * 返回类型：void
     */
    private void refreshSettings() {
        // Each preference defaults to true when never stored, so a fresh install shows both sounds
        // on and the left-hand control selected.
        boolean isBgVocOpen = GamePrefs.getInstance().getBoolean(
                "game_bg_voc", true);
        bgVocToggle
                .setImageResource(isBgVocOpen ? R.drawable.esc_checked : R.drawable.esc_unchecked);

        boolean isVocOpen = GamePrefs.getInstance().getBoolean("game_voc", true);
        vocToggle.setImageResource(isVocOpen ? R.drawable.esc_checked : R.drawable.esc_unchecked);

        boolean isLeft = GamePrefs.getInstance().getBoolean("is_operate_left",
                true);
        leftToggle.setImageResource(isLeft ? R.drawable.esc_checked : R.drawable.esc_unchecked);
        // Left and right are one boolean shown as two exclusive checks: true checks left, unchecks
        // right and uses control_bg behind the direction control.
        rightToggle.setImageResource(isLeft ? R.drawable.esc_unchecked : R.drawable.esc_checked);
        directionBackground.setBackgroundResource(isLeft ? R.drawable.control_bg : R.drawable.direction_unselected_bg);

        String status;
        if (LoginHelper.isVisitor()) {
            status = "Visitor status";
        } else {
            status = LoginHelper.isQqLogin() ? "Have logged in QQ" : "Have logged in WEIXIN";
        }

        statusText.setText(status);
        // The same button serves as sign-in or logout; the click listener checks isVisitor again
        // at click time to pick its branch.
        logoutText.setText(LoginHelper.isVisitor() ? "Please log in" : "Logout");
    }

    /**
     * SettingsClickListener class
     */
    class SettingsClickListener implements OnClickListener {
        public void onClick(View v) {
            // Dispatch is by identity against the fields set in initViews; a click from any other
            // view matches no branch and does nothing.
            if (v == closeButton) {
                close();
            } else if (v == bgVocToggle) {
                // Reads the stored value again instead of trusting the image, then stores its
                // negation: stored true becomes false and the unchecked image is shown.
                boolean isBgVocOpen = GamePrefs.getInstance().getBoolean(
                        "game_bg_voc", true);
                GamePrefs.getInstance().putBoolean("game_bg_voc",
                        !isBgVocOpen);
                bgVocToggle
                        .setImageResource(isBgVocOpen ? R.drawable.esc_unchecked
                                : R.drawable.esc_checked);
            } else if (v == vocToggle) {
                boolean isVocOpen = GamePrefs.getInstance().getBoolean("game_voc",
                        true);
                GamePrefs.getInstance().putBoolean("game_voc", !isVocOpen);
                vocToggle.setImageResource(isVocOpen ? R.drawable.esc_unchecked
                        : R.drawable.esc_checked);
            } else if (v == leftToggle) {
                // Choosing a side writes a fixed value instead of toggling, so tapping the side
                // already selected keeps it selected.
                leftToggle.setImageResource(R.drawable.esc_checked);
                rightToggle.setImageResource(R.drawable.esc_unchecked);
                directionBackground.setBackgroundResource(R.drawable.control_bg);
                GamePrefs.getInstance().putBoolean("is_operate_left", true);
            } else if (v == rightToggle) {
                leftToggle.setImageResource(R.drawable.esc_unchecked);
                rightToggle.setImageResource(R.drawable.esc_checked);
                directionBackground.setBackgroundResource(R.drawable.direction_unselected_bg);
                GamePrefs.getInstance().putBoolean("is_operate_left", false);
            } else if (v == logoutText) {
                if (LoginHelper.isVisitor()) {
                    ((HomeActivity) getContext()).showSignInDialog();
                    close();
                } else {
                    logout();
                }
            }
        }
    }

    private void logout() {
        final DialogManager dialog = new DialogManager();
        dialog.showDialog(getContext(), null, true);

        // The panel stays open until the reply; the callback then dismisses the progress dialog,
        // hides the overlay, shows the menu and closes this panel, in that order.
        LoginApi.requestLogout(new LoginCallback() {
            @Override
            public void onUserInfoLoaded(final UserInfo info) {
                dialog.dismissDialog();
                ((HomeActivity) context).hideOverlay();
                ((HomeActivity) context).setMenuVisible(true);
                SettingsView.this.close();
            }
        });
    }
}
