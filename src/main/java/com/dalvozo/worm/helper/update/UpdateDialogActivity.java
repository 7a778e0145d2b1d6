/*
 * Activity drawn as an update prompt: a dimmed full-screen layout with a centered panel, filled
 * from the intent extras that start sets. A forced update offers exit or update, and an optional
 * one offers later or update; back closes only the optional prompt. The update button passes a
 * DownloadProgressCallback to UpdateUtil. On success the button becomes an install button after a
 * short delay, and on failure it returns to the update state. In optional mode the activity
 * finishes at once and the download continues in UpdateUtil.
 */
package com.dalvozo.worm.helper.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.base.ActivityStack;
import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.helper.dialog.CenteredDialog;

public class UpdateDialogActivity extends Activity {
    private String description = "";
    /**
     * Starts as forced, and onCreate also falls back to true when the extra is missing.
     */
    private boolean forceUpdate = true;
    /**
     * Main-thread handler used to delay the switch to the install button.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String qiniuFileHash = "";
    private String downloadUrl = "";

    private TextView titleView;
    private TextView descriptionView;

    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * The transition is overridden right after finish, so these fade animations replace the
     * default close animation.
     */
    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.alpha_out, R.anim.alpha_in);
    }

    /**
     * Starts from the application context, which requires FLAG_ACTIVITY_NEW_TASK. The extra keys
     * set here must match the keys read in onCreate.
     */
    public static void start(UpdateUtil.UpdateInfo updateInfo) {
        Context context = SkApplication.getInstance();
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra("desc", updateInfo.release_notes);
        intent.putExtra("url", updateInfo.download_url);
        intent.putExtra("force", updateInfo.isForce());
        intent.putExtra("qiniu_file_hash", updateInfo.qiniu_file_hash);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Restores a clickable update button after a failed download and binds the download listener
     * again.
     */
    private void showUpdateButton() {
        confirmButton.setText("立即更新");
        confirmButton.setEnabled(true);
        confirmButton.setBackgroundResource(R.drawable.confirm_button_bg);
        bindDownloadClick();
    }

    /**
     * Replaces the download listener, so later taps open the installer for the already downloaded
     * file.
     */
    private void showInstallButton() {

        confirmButton.setText("立即安装");
        confirmButton.setEnabled(true);
        confirmButton.setBackgroundResource(R.drawable.confirm_button_bg);
        confirmButton.setOnClickListener(new InstallClickListener());
    }

    private void bindDownloadClick() {
        confirmButton.setOnClickListener(new DownloadClickListener());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the update is forced, which leaves exit or update as the only ways
        // out.
        if (!forceUpdate) {
            closeWithAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        description = getIntent().getStringExtra("desc");
        forceUpdate = getIntent().getBooleanExtra("force",true);
        downloadUrl = getIntent().getStringExtra("url");
        qiniuFileHash = getIntent().getStringExtra("qiniu_file_hash");

        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
        // Inflated with no parent, so its root layout params are not applied and its size comes
        // from the params set below.
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
        customView.setBackgroundResource(R.drawable.bg_login_input_panel);

        // The panel's width comes from getHalfScreenWidth, its height wraps its content, and it is
        // centered in the dimmed background.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                CenteredDialog.getHalfScreenWidth(this), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(customView, params);

        titleView = customView.findViewById(R.id.update_title);
        descriptionView = customView.findViewById(R.id.update_msg);
        cancelButton = customView.findViewById(R.id.update_cancel_btn);
        confirmButton = customView.findViewById(R.id.update_done_btn);

        // Lets long release notes scroll inside the message view.
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        descriptionView.setText(description);
        if (forceUpdate) {
            titleView.setText("强制升级");
            cancelButton.setText("退出程序");
            confirmButton.setText("立即更新");
            cancelButton.setOnClickListener(new ExitClickListener());
        } else {
            titleView.setText("发现新版本");
            cancelButton.setText("以后再说");
            confirmButton.setText("立即更新");
            cancelButton.setOnClickListener(new CancelClickListener());
        }
        // Both modes share the same download handler; only the cancel action differs.
        bindDownloadClick();
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            closeWithAnimation();
        }
    }

    class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishes this activity and every activity tracked by ActivityStack, then ends the
            // process.
            finish();
            ActivityStack.getInstance().finishAll();
            System.exit(0);
        }
    }

    class InstallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            UpdateUtil.getInstance().installDownloadedApk();
        }
    }

    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // In forced mode the button is disabled and shows progress, so it cannot be tapped
            // again until a callback restores it.
            if (forceUpdate) {
                confirmButton.setText("下载中...");
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.confirm_download_button_bg);
            } else {
                finish();
            }
            UpdateUtil.getInstance().downloadWithCallback(new DownloadProgressCallback());
        }

        class DownloadProgressCallback implements UpdateUtil.DownloadCallback {

            @Override
            public void onSuccess() {
                // The 500 ms delay runs on the main-thread handler, so the button change happens
                // on the UI thread.
                handler.postDelayed(new InstallRunnable(), 500);
            }

            class InstallRunnable implements Runnable {
                @Override
                public void run() {
                    showInstallButton();
                }
            }

            @Override
            public void onFailure() {
                // Restores the update button so the user can try the download again.
                showUpdateButton();
            }
        }
    }
}
