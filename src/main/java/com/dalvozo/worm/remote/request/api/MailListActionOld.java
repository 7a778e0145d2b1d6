package com.dalvozo.worm.remote.request.api;

import com.dalvozo.worm.module.net.handler.MailGetListHandler;
import com.dalvozo.worm.request.ApiUrls;
import com.dalvozo.worm.request.HttpHelper;

import java.util.HashMap;

import rx.functions.Action1;

/**
 * Same request as the other list action; the caller chooses which one by mail mode, and both post
 * to the same URL.
 */
final class MailListActionOld implements Action1 {

    private HashMap params;
    private MailGetListHandler.Listener listener;

    public MailListActionOld(HashMap params, MailGetListHandler.Listener listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        HttpHelper.post(ApiUrls.MAIL_LIST_URL, params, new MailGetListHandler(listener));
    }
}
