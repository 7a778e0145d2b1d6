/*
 * Uploads a local file in two asynchronous steps. requestTokenAndUpload asks the server for an
 * upload token and domain, then doUpload sends the file with that token and reports through
 * UploadCallback. On success the callback gets the stored key and a URL built from the domain and
 * the returned file hash. Any token or upload error reaches onFailure as a message. One
 * UploadManager is shared through the lazily created singleton.
 */
package com.dalvozo.worm.upload;

import com.dalvozo.worm.request.ApiRequests;
import com.dalvozo.worm.module.net.handler.LoginHandler;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class QiniuUploader {
    private String tag = QiniuUploader.class.getSimpleName();
    private UploadManager uploadManager;

    private static QiniuUploader instance;

    private QiniuUploader() {
        // If the worm.upload.host system property is set, uploads go to that single host over
        // plain HTTP; otherwise the SDK's default configuration is used.
        String uploadHost = System.getProperty("worm.upload.host");
        uploadManager = uploadHost == null ? new UploadManager() : new UploadManager(
                new Configuration.Builder().zone(new FixedZone(new String[] {uploadHost})).useHttps(false).build());
    }

    public static QiniuUploader getInstance() {
        if (instance == null) {
            instance = new QiniuUploader();
        }
        return instance;
    }

    public interface UploadCallback {
        void onSuccess(String key, String hash);

        void onFailure(String error);
    }

    class ProgressListener implements UpProgressHandler {
        @Override
        public void progress(String key, double v) {
        }
    }

    private void doUpload(String filePath, String key, String token, final String baseUrl, final UploadCallback callback) {
        // Only the progress handler is supplied, and it ignores progress.
        UploadOptions options = new UploadOptions(null, null, false, new ProgressListener(), null);
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    String hashCode = response.optString("hash", "");
                    // Adds a slash only when the domain lacks one: base "a/b" or "a/b/" with hash
                    // "h1" both give "a/b/h1". Missing response fields become empty strings.
                    callback.onSuccess(response.optString("key", ""), baseUrl + (baseUrl.endsWith("/") ? "" : "/") + hashCode);
                } else {
                    callback.onFailure(info.error);
                }
            }
        }, options);
    }

    public void requestTokenAndUpload(String userId, String key, final String filePath, final UploadCallback callback) {
        ApiRequests.getUploadToken(userId, key, "wespy", new LoginHandler.LoginCallback() {
            @Override
            public void onLogin(String token, String domain) {
                // The key passed here is null, so userId and key only shape the token request.
                doUpload(filePath, null, token, domain, callback);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }
}
