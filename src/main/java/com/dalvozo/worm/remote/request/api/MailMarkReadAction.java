/*
 * Rx action that posts the given parameters to the mark-read URL when called, ignoring the emitted
 * item. Mail type and id are not sent by it but are handed, with the listener, to the
 * MailMarkReadHandler it creates.
 */
package com.dalvozo.worm.remote.request.api;

import com.dalvozo.worm.module.net.handler.MailMarkReadHandler;
import com.dalvozo.worm.request.ApiUrls;
import com.dalvozo.worm.request.HttpHelper;

import java.util.HashMap;

import rx.functions.Action1;

final class MailMarkReadAction implements Action1 {

    private HashMap params;
    private int mailType;
	private long mailId;
    private MailMarkReadHandler.Callback listener;

    public MailMarkReadAction(HashMap params, int mailType, long mailId, MailMarkReadHandler.Callback listener) {
        this.params = params;
        this.mailType = mailType;
        this.mailId = mailId;
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        // A new handler is built per call, so calling twice sends two requests with separate
        // handlers.
        HttpHelper.post(ApiUrls.MARK_READ_URL, params, new MailMarkReadHandler(mailType, mailId, listener));
    }
}
