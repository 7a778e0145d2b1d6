package com.dalvozo.worm.remote.request.api;

import com.dalvozo.worm.helper.pref.MailPreUtil;
import com.dalvozo.worm.module.net.handler.MailClaimHandler;
import com.dalvozo.worm.module.net.handler.MailGetListHandler;
import com.dalvozo.worm.module.net.handler.MailReceiveHandler;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class MailApi {

    /**
     * The preference flag picks the public or the private stored time. Both paths send it under
     * the key public_mail_time.
     */
    public static void fetchMailList(MailGetListHandler.Listener listener) {
        if (MailPreUtil.hasMailList()) {
            fetchPublicMailList(listener);
        } else {
            fetchPrivateMailList(listener);
        }
    }

    private static void fetchPublicMailList(MailGetListHandler.Listener listener) {
        HashMap params = new HashMap();
        params.put("public_mail_time", String.valueOf(MailPreUtil.getLastPublicMailTime()));
        // just(null) emits once, and observeOn makes the post start on the Android main thread
        // whichever thread called this.
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new MailListActionNew(params, listener));
    }

    private static void fetchPrivateMailList(MailGetListHandler.Listener listener) {
        HashMap params = new HashMap();
        params.put("public_mail_time", String.valueOf(MailPreUtil.getPublicMailReadTime()));
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new MailListActionNew(params, listener));
    }

    /**
     * mailId goes into the request parameters, while openID is what reaches the handler as its id.
     */
    public static void fetchMailItem(int mailType, long mailId, long openID, MailReceiveHandler.Callback listener) {
        HashMap params = new HashMap();
        params.put("mail_type", String.valueOf(mailType));
        params.put("mail_id", String.valueOf(mailId));
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new MailDetailActionA(params, mailType, openID, listener));
    }

    /**
     * Same parameters as fetchMailItem, but it marks the mail read and reports through
     * MailClaimHandler.
     */
    public static void fetchMailItemAlt(int mailType, long mailId, long openID, MailClaimHandler.Callback listener) {
        HashMap params = new HashMap();
        params.put("mail_type", String.valueOf(mailType));
        params.put("mail_id", String.valueOf(mailId));
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new MailDetailActionB(params, mailType, openID, listener));
    }
}
