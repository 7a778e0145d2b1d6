/*
 * Holds the user's share info as a singleton backed by the JsonFileStore file "share_info.a". The
 * constructor reads that file and dispatches it through ShareInfoHandler into shareInfo.
 * fetchShareInfo sends any known share code to the server, then saves the returned JSON, replaces
 * shareInfo and notifies the caller. shareInfo stays null until a dispatch or fetch delivers a
 * value.
 */
package com.dalvozo.worm.manager;

import com.dalvozo.worm.base.JsonFileStore;
import com.dalvozo.worm.request.ApiRequests;
import com.dalvozo.worm.module.net.entity.UserShareInfo;
import com.dalvozo.worm.module.net.handler.ShareInfoHandler;
import com.dalvozo.worm.module.net.handler.ShareInfoHandler.ShareInfoCallback;

/**
 * 分享信息
 */
public class ShareInfoManager extends JsonFileStore {
    private static ShareInfoManager instance;
    private UserShareInfo shareInfo;

    private ShareInfoManager() {
        loadCachedShareInfo();
    }

    public static ShareInfoManager getInstance() {
        if (instance == null) {
            instance = new ShareInfoManager();
        }
        return instance;
    }

    @Override
    public String getFilePath() {
        return "share_info.a";
    }

    public void fetchShareInfo(final ShareInfoCallback callback) {
        // 如果已有分享码，就传过去
        String shareCode = "";

        // With no cached info the code stays empty, and ApiRequests.getShareInfo then leaves out
        // the share_code parameter.
        if (shareInfo != null) {
            shareCode = shareInfo.share_code;
        }

        ApiRequests.getShareInfo(shareCode, new ShareInfoCallback() {
            @Override
            public void onShareInfo(String shareInfoJson, UserShareInfo outerShareInfo) {
                saveJson(shareInfoJson);

                shareInfo = outerShareInfo;

                // Called with no null check, so a callback is required.
                callback.onShareInfo(shareInfoJson, outerShareInfo);
            }
        });
    }

    public UserShareInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * Public, so it can be called again to reload shareInfo from the file.
     */
    public void loadCachedShareInfo() {
        ShareInfoHandler.dispatchShareInfo(readJson(), new DefaultShareInfoListener());
    }

    class DefaultShareInfoListener implements ShareInfoCallback {

        @Override
        public void onShareInfo(String shareInfoJson, UserShareInfo outerShareInfo) {
            shareInfo = outerShareInfo;
        }
    }

}
