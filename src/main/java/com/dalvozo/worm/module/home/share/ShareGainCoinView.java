/*
 * Shows the share-for-coins panel: it fills in the share link and reward counts and lets the user
 * copy or send the link. Data is bound twice: the info cached in ShareInfoManager is bound at
 * once, then a fetch binds the reply, and each non-null bind replaces the share button's listener.
 * Until then the share button only shows a failure toast. Sending goes through a system chooser
 * built by shareContent, as plain text unless an existing image file is given.
 */
package com.dalvozo.worm.module.home.share;

import com.jakewharton.rxbinding.view.RxView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dalvozo.worm.R;
import com.dalvozo.worm.base.DialogContainerView;
import com.dalvozo.worm.manager.ConfigManager;
import com.dalvozo.worm.manager.ShareInfoManager;
import com.dalvozo.worm.util.ClipboardHelper;
import com.dalvozo.worm.module.game.util.ToastUtil;
import com.dalvozo.worm.module.net.entity.UserShareInfo;
import com.dalvozo.worm.module.net.handler.ShareInfoHandler;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShareGainCoinView extends DialogContainerView {

    private Context context;
    // user info
    private TextView linkText;
    private TextView totalRewardText;
    private TextView todayRewardText;

    // button
    private TextView shareButton;
    private ImageView closeButton;

    /**
     * 主页分享赚币页
     */
    public ShareGainCoinView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ShareGainCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.share_gain_coin, this);
        linkText = findViewById(R.id.share_link);
        totalRewardText = findViewById(R.id.total_reward);
        todayRewardText = findViewById(R.id.today_reward);
        shareButton = findViewById(R.id.share);
        closeButton = findViewById(R.id.share_close);

        closeButton.setOnClickListener(new CloseClickListener());
        // Placeholder listener: bindShareInfo swaps it for the real share action, so while no info
        // has been bound the button reports failure.
        shareButton.setOnClickListener(new FailureClickListener());
        // Copy clicks come through RxBinding and are delivered on the main thread to
        // CopyLinkAction, which forwards them to copyLinkToClipboard.
        RxView.clicks(findViewById(R.id.copy))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CopyLinkAction(this));

        loadShareInfo();
    }

    private void loadShareInfo() {
        // Binding the cached info first fills the panel right away; a null cache is skipped inside
        // bindShareInfo.
        bindShareInfo(ShareInfoManager.getInstance().getShareInfo());
        ShareInfoManager.getInstance().fetchShareInfo(new ShareInfoListener());
    }

    private void bindShareInfo(final UserShareInfo info) {
        // A null info leaves every text and the current share listener unchanged.
        if (null != info) {
            linkText.setText(info.share_link);
            // Concatenating with an empty string turns the reward values into text for setText.
            todayRewardText.setText("" + info.today_reward);
            totalRewardText.setText("" + info.total_reward);

            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is shared with a null image path, so shareContent takes the
                    // plain-text branch.
                    shareContent(info.share_link, null);
                }
            });
        }
    }

    void copyLinkToClipboard(Void aVoid) {
        // The copied text is ConfigManager's message and the share link shown in linkText.
        ClipboardHelper.copyToClipboard(context,
                ConfigManager.getInstance().getShareText() + linkText.getText());
        ToastUtil.showToast("You have copied it to the clipboard");
    }

    class CloseClickListener implements OnClickListener {
        public void onClick(View v) {
            ShareGainCoinView.this.close();
        }
    }

    class FailureClickListener implements OnClickListener {
        public void onClick(View v) {
            ToastUtil.showToast("Failed to get shared information");
        }
    }

    class ShareInfoListener implements ShareInfoHandler.ShareInfoCallback {
        @Override
        public void onShareInfo(String tag, UserShareInfo entity) {
            bindShareInfo(entity);
        }
    }

    public void shareContent(String text, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 临时读取权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // An image is attached only when the path is non-empty and names an existing regular file,
        // which is exposed as a FileProvider content URI.
        if (imgPath != null && !imgPath.equals("")) {
            File file = new File(imgPath);
            if (file.exists() && file.isFile()) {
                intent.setType("image/*");
                Uri uri = FileProvider.getUriForFile(context, "com.dalvozo.worm.fileproviderxingxing", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            intent.setType("text/plain");
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK lets startActivity work even when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "Share to"));
    }

    /**
     * RxJava
     * CopyLinkAction class
     */
    final class CopyLinkAction implements Action1<Void> {
        private ShareGainCoinView owner;

        public CopyLinkAction(ShareGainCoinView owner) {
            this.owner = owner;
        }

        @Override
        public void call(Void aVoid) {
            owner.copyLinkToClipboard(aVoid);
        }
    }
}
