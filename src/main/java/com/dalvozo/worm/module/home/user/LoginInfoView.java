/*
 * Shows and edits the signed-in user's profile (avatar, nickname, age, gender and login type), and
 * refresh() reads all of it from LoginHelper's local store. Every edit follows the same pattern:
 * the new value is written locally, ProfileApi sends it to the server, and on error the old value
 * is written back and refresh() repaints the fields. Nickname and age are sent when the keyboard's
 * Done action fires, and gender is sent when an icon is tapped. The nickname field only becomes
 * editable after a 30-day cooldown check. The hosting context must be a HomeActivity, because
 * avatar clicks cast it.
 */
package com.dalvozo.worm.module.home.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.remote.request.api.ProfileApi;
import com.dalvozo.worm.helper.dialog.DialogHelper;
import com.dalvozo.worm.helper.softInput.KeyboardUtils;
import com.dalvozo.worm.module.game.nickname.GameSession;
import com.dalvozo.worm.module.game.util.ToastUtil;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.login.UserInfo;
import com.dalvozo.worm.module.net.handler.UpdateUserInfoHandler.UpdateUserInfoCallback;
import com.dalvozo.worm.widget.HeadIconView;

public class LoginInfoView extends LinearLayout {

    private Context context;

    private HeadIconView headIcon;
    private TextView editNicknameButton;
    private TextView nicknameText;
    private EditText nicknameEdit;
    private EditText ageEdit;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private TextView loginTypeText;

    /**
     * One shared listener serves all four clickable views and tells them apart by comparing view
     * identity.
     */
    private OnClickListener clickListener = new ViewClickListener();

    public LoginInfoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LoginInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void bindEditorListeners() {
        nicknameEdit.setOnEditorActionListener(new NicknameEditorActionListener());
        ageEdit.setOnEditorActionListener(new AgeEditorActionListener());
    }

    private void submitAge() {

        try {
            // Integer.valueOf throws NumberFormatException for text such as "" or "12a", so
            // control jumps to the catch below before anything is stored or sent.
            final int inputAge = Integer.valueOf(ageEdit.getText().toString());

            // The age is stored locally before the request, so the view already shows the new
            // value while the request runs; a refusal puts the old one back.
            final int oldAge = LoginHelper.getUserInfo().age;
            LoginHelper.setAge(inputAge);
            // The raw text is sent rather than inputAge, so an entry of "007" goes to the server
            // as typed but is stored locally as 7.
            ProfileApi.updateAge(ageEdit.getText().toString(), new UpdateUserInfoCallback() {

                @Override
                public void onNoData() {// success

                    ToastUtil.showToast("Update Success");
                    LoginHelper.setAge(inputAge);
                }


                @Override
                public void onError(String message) {
                    ToastUtil.showToast(message);
                    // refresh() re-reads local storage, so the fields show the restored value.
                    LoginHelper.setAge(oldAge);
                    refresh();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("Please enter the correct age");
        }
    }

    /**
     * Gender 1 is male and 2 is female, matching UserInfo.isMale and isFemale. Success shows no
     * toast because the click handler has already switched the icons.
     */
    private void updateGender(final int gender) {


        final int oldGender = LoginHelper.getUserInfo().gender;
        LoginHelper.setGender(gender);
        ProfileApi.updateGender(gender, new UpdateUserInfoCallback() {

            @Override
            public void onNoData() {// success
                LoginHelper.setGender(gender);
            }


            @Override
            public void onError(String message) {
                ToastUtil.showToast(message);
                LoginHelper.setGender(oldGender);
                refresh();
            }
        });

    }

    private void submitNickname() {

        // The value is trimmed, so "  Bob " is stored and sent as "Bob". The editor listener has
        // already rejected text that is empty after trimming.
        final String nickname = nicknameEdit.getText().toString().trim();

        final String oldNickname = LoginHelper.getUserInfo().nickname;
        LoginHelper.setNickname(nickname);
        ProfileApi.updateNickname(nickname, new UpdateUserInfoCallback() {

            @Override
            public void onNoData() {// success

                ToastUtil.showToast("Update Success");
                LoginHelper.setNickname(nickname);

                // The null callback means the refetch is not awaited. The refresh() on the next
                // line repaints from local storage, which already holds the new nickname.
                ProfileApi.fetchUserInfo(null);

                refresh();
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast(message);
                LoginHelper.setNickname(oldNickname);
                refresh();
            }
        });

    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.item_personal_info, this);
        headIcon = findViewById(R.id.view_head);
        nicknameText = findViewById(R.id.tv_nick_name);
        nicknameEdit = findViewById(R.id.edt_nickname);
        ageEdit = findViewById(R.id.edt_age);
        editNicknameButton = findViewById(R.id.tv_edit_nickname);
        maleIcon = findViewById(R.id.img_male);
        femaleIcon = findViewById(R.id.img_femal);
        loginTypeText = findViewById(R.id.tv_login_account);

        headIcon.setOnClickListener(clickListener);
        editNicknameButton.setOnClickListener(clickListener);
        maleIcon.setOnClickListener(clickListener);
        femaleIcon.setOnClickListener(clickListener);

        bindEditorListeners();
    }

    /**
     * Reading getUserInfo can itself write a generated uid and nickname to storage when none are
     * stored.
     */
    public void refresh() {
        UserInfo userInfo = LoginHelper.getUserInfo();

        headIcon.loadAvatar(userInfo.avatar);
        nicknameText.setText(userInfo.nickname);
        nicknameEdit.setText(userInfo.nickname);
        ageEdit.setText(userInfo.age + "");
        // After setText the cursor would sit at the start, so it is moved to the end and typing
        // appends.
        ageEdit.setSelection(ageEdit.getText().toString().length());
        nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
        // Every login type other than QQ, visitor included, shows WEIXIN.
        loginTypeText.setText("您现在是" + (LoginHelper.isQqLogin() ? "QQ" : "WEIXIN") + "帐号登录");
        // Gender 1 checks male and unchecks female. Gender 2 checks female and returns early. Any
        // other value, such as the default 0, leaves both icons unchecked.
        if (userInfo.isMale()) {
            maleIcon.setImageResource(R.drawable.ic_hero_checked);
        } else {
            if (userInfo.isFemale()) {
                maleIcon.setImageResource(R.drawable.ic_hero_normal);
                femaleIcon.setImageResource(R.drawable.ic_hero_checked);
                return;
            }
            maleIcon.setImageResource(R.drawable.ic_hero_normal);
        }
        femaleIcon.setImageResource(R.drawable.ic_hero_normal);
    }

    /**
     * On Done, text that is empty after trimming or contains a sensitive word shows a toast and
     * returns true, which consumes the action. A valid nickname is submitted and false is
     * returned, so the framework's default Done handling still runs.
     */
    class NicknameEditorActionListener implements TextView.OnEditorActionListener {//更改昵称监听器

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


            if (EditorInfo.IME_ACTION_DONE == actionId) {

                String nickname = nicknameEdit.getText().toString().trim();


                if (!TextUtils.isEmpty(nickname)) {
                    if (!GameSession.getInstance().containsSensitiveWord(nickname)) {

                        submitNickname();
                        return false;
                    } else {
                        ToastUtil.showToast("Nickname contains sensitive words");
                    }

                } else {
                    ToastUtil.showToast("Nickname should be filled");
                }

                return true;
            }

            return false;
        }

    }

    /**
     * Always returns false, so the default Done handling runs whether or not the age could be
     * parsed.
     */
    class AgeEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (EditorInfo.IME_ACTION_DONE == actionId) {

                submitAge();
            }

            return false;
        }
    }

    class ViewClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == headIcon) {
                ((HomeActivity) context).showAvatarModify();

            } else if (v == maleIcon) {
                // The icons switch at once, but updateGender runs only when the stored gender
                // differs, so repeated taps on the selected icon send nothing.
                maleIcon.setImageResource(R.drawable.ic_hero_checked);
                femaleIcon.setImageResource(R.drawable.ic_hero_normal);

                if (!LoginHelper.getUserInfo().isMale()) {
                    updateGender(1);
                }
            } else if (v == femaleIcon) {

                maleIcon.setImageResource(R.drawable.ic_hero_normal);
                femaleIcon.setImageResource(R.drawable.ic_hero_checked);

                if (!LoginHelper.getUserInfo().isFemale()) {
                    updateGender(2);
                }
            } else if (v == editNicknameButton) {

                // The cooldown is 30 days, counted from nickname_update_time in seconds since the
                // epoch.
                long modifyCD = 30L;
                long nowInSecond = System.currentTimeMillis() / 1000;
                long lastUpdateTime = LoginHelper.getUserInfo().nickname_update_time;
                // Elapsed seconds are turned into whole days by truncating division, then
                // subtracted from 30. For example, an update 5.5 days ago gives 30 - 5 = 25. A
                // never-set time of 0 gives a huge day count, so CD is negative.
                long CD = modifyCD - (nowInSecond - lastUpdateTime)
                        / (24 * 60 * 60);

                // Only CD values from 1 to 30 block editing. Zero or below opens the field, so 25
                // shows "Please wait 25 day(s)".
                if (CD > 0L && CD < 31L) {
                    DialogHelper.showSimpleDialog(getContext(), "Please wait " + CD + " day(s) to modify the nickname", "OK", null);
                } else {
                    // The view is made focusable first because requestFocus has no effect on a
                    // view that cannot take focus.
                    nicknameEdit.setFocusable(true);
                    nicknameEdit.requestFocus();
                    KeyboardUtils.showSoftInput(nicknameEdit, context);
                }
            }
        }

    }

}
