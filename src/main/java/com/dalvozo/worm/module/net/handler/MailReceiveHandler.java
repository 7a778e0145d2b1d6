/*
 * Reports the result of claiming a mail. On success it records a system mail as read; on failure
 * it passes on the message and a server error code.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.dalvozo.worm.helper.pref.MailPreUtil;
import com.dalvozo.worm.module.net.entity.MailInfo;
import com.google.gson.JsonObject;

public class MailReceiveHandler extends BaseResponseHandler {

    public interface Callback {
        void onReceived();
        void onReceiveError(String message, int errorCode);
    }

    private Callback callback;
    private long mailId = -1;
    private int mailType;

    public MailReceiveHandler(int mailType, long mailId, Callback callback) {
        this.callback = callback;
        this.mailId = mailId;
        this.mailType = mailType;
    }

    @Override
    public void onError(String errorViewMessage, @Nullable JsonObject rootJson) {
        // Stays 0 when rootJson is null, as after transport or parse failures, or when it lacks
        // data.err_code; the exception is printed and swallowed.
        int errorCode = 0;

        try {
            errorCode = rootJson.get("data").getAsJsonObject().get("err_code").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.onReceiveError(errorViewMessage, errorCode);
        }
    }

    @Override
    public void onSuccess(JsonObject rootJson) {
        if (callback != null) {
            // Stored only upward, and only when a callback is set.
            if (mailType == MailInfo.TYPE_SYSTEM && mailId > MailPreUtil.getPublicMailReadTime()) {
                MailPreUtil.setPublicMailReadTime(mailId);
            }
            callback.onReceived();
        }
    }
}
