/*
 * Rx action that posts the given parameters to the reward URL when called, ignoring the emitted
 * item. Mail type and id go only to the MailReceiveHandler it creates, together with the listener.
 */
package com.dalvozo.worm.remote.request.api;

import com.dalvozo.worm.module.net.handler.MailReceiveHandler;
import com.dalvozo.worm.request.ApiUrls;
import com.dalvozo.worm.request.HttpHelper;

import java.util.HashMap;

import rx.functions.Action1;

final class MailRewardAction implements Action1 {

    private HashMap params;
    private int mailType;
	private long mailId;
    private MailReceiveHandler.Callback listener;

    public MailRewardAction(HashMap params, int mailType, long mailId, MailReceiveHandler.Callback listener) {
        this.params = params;
        this.mailType = mailType;
        this.mailId = mailId;
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        // The caller built the params; this action adds nothing to them.
        HttpHelper.post(ApiUrls.GET_REWARD_URL, params, new MailReceiveHandler(mailType, mailId, listener));
    }
}
