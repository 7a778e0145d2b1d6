/*
 * Runs the app-update flow from a lazily created singleton. checkUpdate posts to the update
 * endpoint and turns a code 200 result into UpdateInfo. When need_update is set, it stores that
 * info and opens UpdateDialogActivity one second later. A download goes through the system
 * DownloadManager to one fixed APK path. The completion receiver, which an activity must register,
 * matches the download id, checks the file hash against the server value, notifies the current
 * DownloadCallback and opens the installer. updateInfo, callback and downloadId are the state
 * these steps share.
 */
package com.dalvozo.worm.helper.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.core.config.AppConfig;
import com.dalvozo.worm.module.game.util.ToastUtil;
import com.dalvozo.worm.module.net.handler.BaseResponseHandler;
import com.dalvozo.worm.request.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;

public class UpdateUtil {

    public static UpdateUtil instance;
    /**
     * Static, but set only in the constructor, so it is null until getInstance has run once.
     */
    private static String apkPath;

    /**
     * Id of the latest enqueued download, used to ignore completion broadcasts that belong to
     * other downloads.
     */
    private long downloadId;

    /**
     * Starts empty with a null hash, so isApkDownloaded returns false until a fetched update has
     * been stored.
     */
    private UpdateInfo updateInfo = new UpdateInfo();

    private DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver();

    private UpdateUtil() {
        apkPath = AppConfig.storageDir + "snake.apk";
    }

    /**
     * Receives the outcome of the current download. It is null after checkUpdate until a dialog
     * starts a download.
     */
    private DownloadCallback callback;

    /**
     * When enableNotification is true, the system notification is visible while the download runs
     * and after it completes.
     */
    private void enqueueDownload(String apkURL,
                                  boolean enableNotification) {
        DownloadManager manager = (DownloadManager) SkApplication
                .getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(apkURL);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        if (enableNotification) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // An old file would make the download land under another name than the one checked.
        new File(apkPath).delete();
        request.setDestinationUri(Uri.fromFile(new File(apkPath)));
        // enqueue returns the id that the completion receiver compares against.
        downloadId = manager.enqueue(request);
    }

    public static UpdateUtil getInstance() {
        if (instance == null) {
            instance = new UpdateUtil();
        }
        return instance;
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 下载完成的DownloadId
            long completeDownloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A broadcast without the extra carries -1 and is ignored, like broadcasts for other
            // downloads.
            if (completeDownloadId != downloadId) {
                return;
            }
            // A file whose hash does not match the server value counts as a failure, just as a
            // missing file does.
            if (!isApkDownloaded()) {
                ToastUtil.showToast("下载失败");
                if (callback != null) {
                    callback.onFailure();
                }
                return;
            }

            if (callback != null) {
                callback.onSuccess();
            }
            installDownloadedApk();
        }

    }

    /**
     * The fields are named like the JSON keys so Gson can fill them. Keys absent from the JSON
     * leave booleans false and strings null.
     */
    public static class UpdateInfo {
        public boolean need_update;
        public String download_url;
        public String file_size;
        public String release_notes;
        public String qiniu_file_hash;
        public boolean force;

        public boolean isForce() {
            return force;
        }
    }

    interface UpdateInfoCallback {
        void onUpdateInfo(UpdateInfo updateInfo);

        void onError(String message);
    }

    private void fetchUpdateInfo(final UpdateInfoCallback callback) {
        // The endpoint can be overridden with the "worm.update.url" system property.
        HttpHelper.post(System.getProperty("worm.update.url", "https://updates.example/api/upgrade/snake/index.php"), null, new BaseResponseHandler() {
            @Override
            public void onError(String msg, @Nullable JsonObject response) {

                callback.onError(msg);
            }

            @Override
            public void onSuccess(JsonObject response) {
                int code = response.get("code").getAsInt();
                JsonObject result = response.get("result").getAsJsonObject();
                UpdateUtil.UpdateInfo updateInfo;

                // Only code 200 is parsed into UpdateInfo; any other code reports a generic error
                // message.
                if (code == 200) {
                    Gson gson = new Gson();
                    updateInfo = gson.fromJson(result, UpdateInfo.class);
                    callback.onUpdateInfo(updateInfo);
                } else {
                    callback.onError("请求错误");
                }

            }
        });
    }

    /**
     * Used by checkUpdate: it shows the prompt when an update is needed and drops errors without
     * any notice.
     */
    class DefaultUpdateCallback implements UpdateInfoCallback {


        @Override
        public void onUpdateInfo(UpdateInfo updateInfo) {
            handleUpdateInfo(updateInfo);
        }

        @Override
        public void onError(String message) {
        }
    }


    /**
     * A valid APK already at apkPath is installed directly, with no new download. Otherwise a
     * toast is shown and a download is queued from the stored info.
     */
    public void startUpdate() {
        if (isApkDownloaded()) {
            if(callback != null){
                callback.onSuccess();
            }
            installDownloadedApk();
            return;
        }
        // 如果没有下载过，就自动开始下载
        ToastUtil.showToast("下载中...");
        enqueueDownload(updateInfo.download_url, true);
    }

    public void checkUpdate() {
        // Clears any callback left from an earlier dialog, so a completion broadcast that arrives
        // before the next download reports to no one.
        callback = null;
        fetchUpdateInfo(new DefaultUpdateCallback());
    }


    /**
     * Stores the info only when an update is needed, so a "no update" answer keeps the earlier
     * info. The dialog opens after 1000 ms on the main looper.
     */
    public void handleUpdateInfo(UpdateInfo updateInfo) {
        if (updateInfo.need_update) {
            this.updateInfo = updateInfo;
            new Handler(Looper.getMainLooper()).postDelayed(new ShowUpdateDialogTask(), 1000);
        }
    }

    class ShowUpdateDialogTask implements Runnable {
        @Override
        public void run() {

            UpdateDialogActivity.start(updateInfo);

        }
    }

    public void installDownloadedApk() {
        openApkInstaller(apkPath);
    }

    /**
     * Wraps the file in a FileProvider content URI, marks it as an APK and grants the installer
     * read access. NEW_TASK is needed because the application context starts the activity.
     */
    public void openApkInstaller(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(SkApplication.getInstance(),
                "com.dalvozo.worm.fileproviderxingxing", new File(path)),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SkApplication.getInstance().startActivity(intent);
    }

    /**
     * True only if the file exists and its computed hash equals the server's value. Any exception
     * while hashing counts as not downloaded.
     */
    public boolean isApkDownloaded() {
        File file = new File(apkPath);
        if (!file.exists()) {
            return false;
        }

        try {
            String hash = FileHashUtil.hashFile(file);
            if (hash.equals(updateInfo.qiniu_file_hash)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * The callback is set before startUpdate, so an APK that is already present reports success to
     * this callback at once.
     */
    public void downloadWithCallback(DownloadCallback callback) {
        this.callback = callback;
        startUpdate();
    }

    /**
     * Completion is noticed only while the receiver is registered. Each register needs one
     * matching unregister, and unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void registerDownloadReceiver(Activity activity) {
        activity.registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterDownloadReceiver(Activity activity) {
        activity.unregisterReceiver(downloadReceiver);
    }

    public interface DownloadCallback {

        void onSuccess();

        void onFailure();
    }

}
