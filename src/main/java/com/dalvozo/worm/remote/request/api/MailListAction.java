/*
 * Rx subscriber action that, when called, posts the stored parameters to the mail list URL with a
 * new MailGetListHandler around the listener; the emitted item is ignored.
 */
package com.dalvozo.worm.remote.request.api;

import com.dalvozo.worm.module.net.handler.MailGetListHandler;
import com.dalvozo.worm.request.ApiUrls;
import com.dalvozo.worm.request.HttpHelper;

import java.util.HashMap;

import rx.functions.Action1;

final class MailListAction implements Action1 {

    /**
     * Held by reference, so changes made to the map before the call reach the request.
     */
    private HashMap params;
    private MailGetListHandler.Listener listener;

    public MailListAction(HashMap params, MailGetListHandler.Listener listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        HttpHelper.post(ApiUrls.MAIL_LIST_URL, params, new MailGetListHandler(listener));
    }
}
