/*
 * Keeps the latest notice and activity info as a singleton backed by the JsonFileStore file
 * "notice.a". Construction parses the stored JSON with ActivityPlanningHandler.parseActivity and
 * keeps the result. fetchNotice saves the server's JSON, updates noticeInfo and forwards the
 * result. noticeInfo stays null until one of those callbacks fires, so callers of getNoticeInfo
 * must handle null.
 */
package com.dalvozo.worm.manager;

import com.dalvozo.worm.base.JsonFileStore;
import com.dalvozo.worm.module.net.handler.ActivityPlanningHandler;
import com.dalvozo.worm.request.ApiRequests;
import com.dalvozo.worm.module.net.handler.ActivityPlanningHandler.Callback;
import com.dalvozo.worm.module.net.handler.ActivityPlanningHandler.NoticeInfo;

/**
 * 公告和活动
 */
public class NoticeManager extends JsonFileStore {
    private static NoticeManager instance;
    /**
     * 公告/活动
     */
    private NoticeInfo noticeInfo;

    private NoticeManager() {
        ActivityPlanningHandler.parseActivity(readJson(), new Callback() {
            @Override
            public void onNotice(String noticeJson, NoticeInfo cachedNoticeInfo) {
                noticeInfo = cachedNoticeInfo;
            }
        });
    }

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    @Override
    public String getFilePath() {
        // Name of the file that readJson and saveJson use for this store.
        return "notice.a";
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public void fetchNotice(final Callback callback) {
        ApiRequests.getLatestActivity(new Callback() {
            @Override
            public void onNotice(String noticeJson, NoticeInfo outerNoticeInfo) {
                // Saved before the field is updated, so the next construction can restore this
                // same notice.
                saveJson(noticeJson);
                noticeInfo = outerNoticeInfo;
                // Called with no null check, so callers must pass a callback.
                callback.onNotice(noticeJson, outerNoticeInfo);
            }
        });
    }

}
