/*
 * Records a mail as read once the mark-read request ends, treating success and failure alike.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.dalvozo.worm.helper.pref.MailPreUtil;
import com.dalvozo.worm.module.net.entity.MailInfo;
import com.google.gson.JsonObject;

public class MailMarkReadHandler extends BaseResponseHandler {

    public interface Callback {
        void onDone();
    }

    private Callback callback;
    private long mailId = -1;
    private int mailType;

    public MailMarkReadHandler(int mailType, long mailId, Callback callback) {
        this.callback = callback;
        this.mailId = mailId;
        this.mailType = mailType;
    }

    /**
     * The error path does the same work as success, so the caller can't tell them apart.
     */
    @Override
    public void onError(String errorViewMessage, @Nullable JsonObject rootJson) {

        if (callback != null) {
            // Only system mails move the stored value, and only upward: with 5 stored, mailId 7
            // stores 7 and mailId 3 leaves 5. With a null callback, nothing is stored.
            if (mailType == MailInfo.TYPE_SYSTEM && mailId > MailPreUtil.getPublicMailReadTime()) {
                MailPreUtil.setPublicMailReadTime(mailId);
            }
            callback.onDone();
        }
    }

    @Override
    public void onSuccess(JsonObject rootJson) {
        if (callback != null) {
            if (mailType == MailInfo.TYPE_SYSTEM && mailId > MailPreUtil.getPublicMailReadTime()) {
                MailPreUtil.setPublicMailReadTime(mailId);
            }
            callback.onDone();
        }
    }
}
