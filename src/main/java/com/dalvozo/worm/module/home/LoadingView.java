/*
 * Runs the loading screen in stages: fetch config, preload skin images, then register or fetch the
 * profile, and finally report to a LoadingListener. startLoading begins the chain. Between stages,
 * a main-thread ticker animates the progress bar along an easing curve until markFinished stops
 * it. While skins preload, the bar shows the share of images loaded instead. The connecting flag
 * lets the connect stage start at most once per config load, although three paths can trigger it.
 */
package com.dalvozo.worm.module.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.manager.ConfigManager;
import com.dalvozo.worm.remote.request.api.LoginApi;
import com.dalvozo.worm.remote.request.api.ProfileApi;
import com.dalvozo.worm.helper.config.ConfigHandler;
import com.dalvozo.worm.helper.config.ConfigInfo;
import com.dalvozo.worm.helper.config.SkinConfig;
import com.dalvozo.worm.helper.config.SkinLoadUtil;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.login.UserInfo;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

public class LoadingView extends FrameLayout implements View.OnClickListener {

    private LoadingListener loadingListener;

    private TextView statusText;
    private NumberProgressBar progressBar;
    private SkinLoadUtil configManager;
    /**
     * Bound to the main looper, so ticker and completion tasks touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When true, ProgressTicker stops rescheduling itself; resetProgress clears it for a new
     * stage.
     */
    private boolean progressFinished = false;
    /**
     * Start of the current animation stage, used by ProgressTicker to work out elapsed time.
     */
    private long startTimeMillis;
    private View loadingContainer;
    private View contentView;
    /**
     * Successful skin preloads since the config arrived, compared against the total image count.
     */
    private int loadedConfigCount;
    /**
     * Set by the first connectToServer call and cleared only when a config loads. The 4 s timer, a
     * preload failure and the last preload success therefore start login once between them.
     */
    private boolean connecting = false;

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Restarts the animation. It registers through LoginApi when getOrCreateUid returns an empty
     * string, and otherwise fetches the profile; both callbacks lead to scheduleCompletion.
     */
    private void connectToServer() {
        if (connecting) return;
        connecting = true;
        statusText.setText("Connecting to the server...");
        resetProgress();
        if (TextUtils.isEmpty(LoginHelper.getOrCreateUid())) {
            LoginApi.requestRegisterInfo(new LoginRetryCallback());
        } else {
            ProfileApi.fetchUserInfo(new ProfileLoadedCallback());
        }
    }

    private void scheduleCompletion() {
        // Completion runs 400 ms after login or profile data arrives.
        handler.postDelayed(new CompletionTask(), 400);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_info, this);
        loadingContainer = findViewById(R.id.loadingContainer);
        statusText = findViewById(R.id.loadingStatusText);
        progressBar = findViewById(R.id.loadingProgress);
        contentView = findViewById(R.id.loadingContent);
        findViewById(R.id.loadingCloseBtn).setOnClickListener(this);
        configManager = new SkinLoadUtil();
    }

    private void scheduleProgressTick() {
        // A 20 ms delay gives about 50 bar updates per second while the ticker runs.
        handler.postDelayed(new ProgressTicker(), 20);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loadingCloseBtn:
                ((Activity) getContext()).finish();
                break;
        }
    }

    /**
     * Shows the loading container, hides the content, starts the animation and requests the
     * config. The listener is kept for CompletionTask.
     */
    public void startLoading(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
        loadingContainer.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        statusText.setText("Getting configuration...");
        resetProgress();
        ConfigManager.getInstance().fetchConfig(new ConfigLoadCallback());
    }

    public void resetProgress() {
        progressFinished = false;
        startTimeMillis = System.currentTimeMillis();
        scheduleProgressTick();
    }

    public void markFinished() {
        progressFinished = true;
    }

    class ConfigLoadCallback implements ConfigHandler.ConfigCallback {
        public void onConfigLoaded(String s, ConfigInfo configInfo) {
            // Stops the eased animation so the bar shows preload progress instead.
            markFinished();
            ArrayList<SkinConfig> skinInfos = ConfigManager.getInstance().getSkinInfos();
            final int totalCount = configManager.getTotalImageCount(skinInfos);
            loadedConfigCount = 0;
            connecting = false;
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedRetryTask(), 4000); // 不管4秒后有没有回调，都尝试执行一次链接
            configManager.preloadSkins(skinInfos, new SkinLoadUtil.LoadCallback() {

                @Override
                public void onFail() {
                    // A single failed preload skips the rest of the wait and goes straight to
                    // connecting.
                    connectToServer();
                }

                @Override
                public void onSuccess() {
                    loadedConfigCount++;
                    // Percentage of images loaded. For example, 3 of 8 gives 1.0*3*100/8 = 37.5,
                    // shown as 37.
                    progressBar.setProgress((int) (1.0F * loadedConfigCount * 100 / totalCount));
                    if (loadedConfigCount >= totalCount) {
                        connectToServer();
                    }

                }

            });
        }

        class DelayedRetryTask implements Runnable {
            public void run() {
                connectToServer();
            }
        }
    }

    class CompletionTask implements Runnable {
        public void run() {
            // Stops the animation started by connectToServer, pins the bar at 100, then notifies
            // the listener if one was given.
            markFinished();
            statusText.setText("Completed data docking, great!");
            progressBar.setProgress(100);
            if (loadingListener != null) {
                loadingListener.onLoadingComplete();
            }

        }
    }

    class ProgressTicker implements Runnable {
        public void run() {
            if (!progressFinished) {
                // Progress is (1 - e^(-t)) * 100 with t in seconds since startTimeMillis. After 1
                // s it is about 63, after 3 s about 95, and it never reaches 100 on its own.
                progressBar.setProgress((int) ((1.0 - Math.exp((double) (startTimeMillis - System.currentTimeMillis()) / 1000.0)) * 100.0));
                scheduleProgressTick();
            }
        }
    }

    class ProfileLoadedCallback implements com.dalvozo.worm.module.login.LoginCallback {
        public void onUserInfoLoaded(UserInfo userInfo) {
            scheduleCompletion();
        }
    }

    /**
     * Used after registration; it behaves the same as ProfileLoadedCallback.
     */
    class LoginRetryCallback implements com.dalvozo.worm.module.login.LoginCallback {
        LoginRetryCallback() {
        }

        public void onUserInfoLoaded(UserInfo userInfo) {
            scheduleCompletion();
        }
    }

    public interface LoadingListener {
        void onLoadingComplete();
    }

}
