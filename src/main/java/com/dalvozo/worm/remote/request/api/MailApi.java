/*
 * Builds mail request parameters and defers each post to the Android main thread. It emits a
 * single item on an Rx Observable observed there, and the subscriber action makes the HTTP call.
 * Listing picks which stored timestamp to send, based on whether a mail list is already saved.
 * Reward and mark-read both send the mail type and id.
 */
package com.dalvozo.worm.remote.request.api;

import com.dalvozo.worm.helper.pref.MailPreUtil;
import com.dalvozo.worm.module.net.handler.MailMarkReadHandler;
import com.dalvozo.worm.module.net.handler.MailGetListHandler;
import com.dalvozo.worm.module.net.handler.MailReceiveHandler;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class MailApi {

    public static void fetchMailList(MailGetListHandler.Listener listener) {
        // With a stored list, the last public mail time is sent; otherwise the public mail read
        // time. Both go under the same public_mail_time key.
        if (MailPreUtil.hasMailList()) {
            fetchPublicMailList(listener);
        } else {
            fetchPrivateMailList(listener);
        }
    }

    private static void fetchPublicMailList(MailGetListHandler.Listener listener) {
        HashMap params = new HashMap();
        params.put("public_mail_time", String.valueOf(MailPreUtil.getLastPublicMailTime()));
        // Observable.just(null) emits once and observeOn moves the action onto the main thread, so
        // the post starts there even when called from another thread.
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new MailListAction(params, listener));
    }

    private static void fetchPrivateMailList(MailGetListHandler.Listener listener) {
        HashMap params = new HashMap();
        params.put("public_mail_time", String.valueOf(MailPreUtil.getPublicMailReadTime()));
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new MailListAction(params, listener));
    }

    public static void receiveMailReward(int mailType, long mailId, long openID, MailReceiveHandler.Callback listener) {
        HashMap params = new HashMap();
        params.put("mail_type", String.valueOf(mailType));
        params.put("mail_id", String.valueOf(mailId));
        // openID fills the action's mail id slot and reaches the handler; the mail id itself
        // travels only in the params.
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new MailRewardAction(params, mailType, openID, listener));
    }

    /**
     * Same parameters as receiveMailReward, but it marks the mail read and reports through
     * MailMarkReadHandler.
     */
    public static void markMailRead(int mailType, long mailId, long openID, MailMarkReadHandler.Callback listener) {
        HashMap params = new HashMap();
        params.put("mail_type", String.valueOf(mailType));
        params.put("mail_id", String.valueOf(mailId));
        // As with rewards, openID is what the handler receives as the mail id.
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new MailMarkReadAction(params, mailType, openID, listener));
    }
}
