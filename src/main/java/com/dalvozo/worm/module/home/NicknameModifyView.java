/*
 * Asks the user for a nickname and shows the stored avatar beside the input. A save tap trims the
 * text and rejects it if it is empty or fails the GameSession word check. Otherwise it sends the
 * name to the server behind a progress dialog. Only after the server accepts is the name stored
 * locally and the sign-in dialog opened on HomeActivity. Any edit clears the last error message.
 */
package com.dalvozo.worm.module.home;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.remote.request.api.ProfileApi;
import com.dalvozo.worm.module.game.nickname.GameSession;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.login.UserInfo;
import com.dalvozo.worm.module.net.handler.UpdateUserInfoHandler;
import com.dalvozo.worm.dialog.DialogManager;
import com.dalvozo.worm.widget.HeadIconView;

public class NicknameModifyView extends FrameLayout {
    private EditText nicknameInput;
    private HeadIconView avatarView;
    private TextView errorText;
    private View saveButton;

    public NicknameModifyView(Context context) {
        super(context);
        initViews(context);
    }

    public NicknameModifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_fill_nick_name, this);
        nicknameInput = this.findViewById(R.id.fillNameInput);
        avatarView = this.findViewById(R.id.fillNameAvatar);
        errorText = this.findViewById(R.id.fillNameErrorText);
        saveButton = this.findViewById(R.id.fillNameOkBtn);
        // Every edit clears the previous error message.
        nicknameInput.addTextChangedListener(new NicknameTextWatcher());
        saveButton.setOnClickListener(new SaveNicknameClickListener());
        nicknameInput.setHint("Give a name");
        UserInfo userInfo = LoginHelper.getUserInfo();
        // The avatar comes from the stored user info and is only displayed here.
        avatarView.loadAvatar(userInfo.avatar);
    }

    class NicknameTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            errorText.setText("");
        }

    }

    class SaveNicknameClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Trimmed, so a name made only of spaces counts as empty.
            final String nickname = nicknameInput.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                errorText.setText("Nickname should be filled");
            } else if (GameSession.getInstance().isNicknameAllowed(nickname)) {
                final DialogManager dialogManager = new DialogManager();
                // The dialog stays up while the request runs; both callbacks dismiss it.
                dialogManager.showDialog(getContext(), null, false);
                ProfileApi.updateNickname(nickname, new UpdateUserInfoHandler.UpdateUserInfoCallback() {
                    @Override
                    public void onError(String msg) {
                        // The server's message replaces the error text, and the nickname is not
                        // stored.
                        errorText.setText(msg);
                        dialogManager.dismissDialog();
                    }

                    @Override
                    public void onNoData() {
                        // The local copy changes only after the server has accepted the name. The
                        // cast below means this view must be hosted by HomeActivity.
                        LoginHelper.setNickname(nickname);
                        dialogManager.dismissDialog();
                        ((HomeActivity) getContext()).showSignInDialog();
                    }
                });
            } else {
                errorText.setText("There are sensitive words in the nickname, please reset");
            }
        }
    }
}
