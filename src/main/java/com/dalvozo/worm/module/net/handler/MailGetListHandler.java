/*
 * Builds the mailbox by merging server mails with the stored list. A success response starts a
 * chain in which each step hands off to the next by emitting on an Rx scheduler: parsing runs on
 * computation, reading stored mails on io, then marking, sorting and removing duplicates on
 * computation, saving on io, and delivery to the Listener on the main thread. Failures while
 * parsing or reading the stored list go through onError, which also reports to the Listener on the
 * main thread. Each inner Action class only forwards the values it holds to the matching handler
 * method.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvozo.worm.helper.pref.MailPreUtil;
import com.dalvozo.worm.module.net.entity.MailInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MailGetListHandler extends BaseResponseHandler {

    /**
     * Reused by parseMailList for both lists.
     */
    private Gson gson = new Gson();
    private Listener listener;

    public MailGetListHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Orders mails newest first, then type 1 before type 2 at equal time, then larger id first.
     * For copies with equal time, type and id, the remote one (mark 2) comes before the local one
     * (mark 1). E.g. for timestamps 100 and 200, Long.compare(200, 100) is positive, so the mail
     * at 100 sorts after.
     */
    static int compareMails(MailInfo m1, MailInfo m2) {
        if (m1.timestamp != m2.timestamp) {
            return Long.compare(m2.timestamp, m1.timestamp);
        }
        if (m1.type != m2.type) {
            return m1.type - m2.type;
        }

        if (m1.mail_id_xing == m2.mail_id_xing) {
            return m2.mark - m1.mark;
        }
        return Long.compare(m2.mail_id_xing, m1.mail_id_xing);
    }

    /**
     * just(null) emits a single null item, and observeOn runs the action on an io thread; an
     * exception thrown in the action goes to LoadErrorAction.
     */
    private void loadLocalMails(List<MailInfo> publicMails, List<MailInfo> userMails) {
        Observable.just(null)
                .observeOn(Schedulers.io())
                .subscribe(new LocalLoadAction(this, publicMails, userMails), new LoadErrorAction(this));
    }

    private void mergeMails(List<MailInfo> publicMails, List<MailInfo> userMails, List<MailInfo> localMails) {
        Observable.just(null)
                .observeOn(Schedulers.computation())
                .subscribe(new MarkAndSortAction(this, publicMails, userMails, localMails));
    }

    private void deliverMails(List<MailInfo> localMails) {
        Observable.just(localMails)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DeliverMailsAction(this));
    }

    /**
     * The list is both emitted and held by SaveMailsAction, so persistMails receives the same list
     * twice.
     */
    private void saveMails(List<MailInfo> remoteMails) {
        Observable.just(remoteMails)
                .observeOn(Schedulers.io())
                .subscribe(new SaveMailsAction(this, remoteMails));
    }

    @Override
    public void onError(String errorViewMessage, @Nullable JsonObject rootJson) {
        // The error text also reaches the Listener on the main thread.
        Observable.just(errorViewMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NotifyFailureAction(this));
    }

    @Override
    public void onSuccess(JsonObject rootJson) {
        // Parsing runs on a computation thread, and this method returns before it starts;
        // exceptions thrown while parsing go to ParseErrorAction.
        Observable.just(null)
                .observeOn(Schedulers.computation())
                .subscribe(new ParseAction(this, rootJson), new ParseErrorAction(this));
    }

    /**
     * A null root does nothing, and the Listener is never called. A missing data, public_mail or
     * user_mail key throws into the parse error path. Each array is re-serialized and read back by
     * Gson; a JSON null yields a null list, which markAndSortMails treats as empty.
     */
    void parseMailList(JsonObject rootJson, Object nill) {
        if (rootJson != null) {
            JsonObject dataJson = rootJson.get("data").getAsJsonObject();
            List<MailInfo> publicMail = gson.fromJson(dataJson.get("public_mail").toString(), new PublicMailType().getType());
            List<MailInfo> userMail = gson.fromJson(dataJson.get("user_mail").toString(), new UserMailType().getType());//用户指定消息

            loadLocalMails(publicMail, userMail);
        }
    }

    /**
     * These TypeToken subclasses let Gson see the element type ArrayList<MailInfo> at runtime.
     */
    class PublicMailType extends TypeToken<ArrayList<MailInfo>> {

    }

    class UserMailType extends TypeToken<ArrayList<MailInfo>> {

    }

    /**
     * Carries the response onto the computation thread; the null item is passed through unused.
     */
    final class ParseAction implements Action1 {

        private MailGetListHandler handler;
        private JsonObject response;

        public ParseAction(MailGetListHandler handler, JsonObject response) {
            this.handler = handler;
            this.response = response;
        }

        @Override
        public void call(Object nil) {
            handler.parseMailList(response, nil);
        }
    }

    final class ParseErrorAction implements Action1 {

        private MailGetListHandler handler;

        public ParseErrorAction(MailGetListHandler handler) {
            this.handler = handler;
        }

        @Override
        public void call(Object error) {
            handler.onParseError((Throwable) error);
        }
    }

    /**
     * The Listener's onFailure receives the exception's toString text.
     */
    void onParseError(Throwable error) {
        error.printStackTrace();
        onError(error.toString(), null);
    }

    final class LocalLoadAction implements Action1 {

        private MailGetListHandler handler;
        private List publicMails;
        private List userMails;

        public LocalLoadAction(MailGetListHandler handler, List publicMails, List userMails) {
            this.handler = handler;
            this.publicMails = publicMails;
            this.userMails = userMails;
        }

        @Override
        public void call(Object nil) {
            handler.onLocalLoaded(publicMails, userMails, nil);
        }
    }

    void onLocalLoaded(List publicMails, List userMails, Object nill) {
        // Runs on the io thread; whatever MailPreUtil returns, null included, goes on to merging.
        List<MailInfo> localMails = MailPreUtil.getMailList();
        mergeMails(publicMails, userMails, localMails);
    }

    final class LoadErrorAction implements Action1 {

        private MailGetListHandler handler;

        public LoadErrorAction(MailGetListHandler handler) {
            this.handler = handler;
        }

        @Override
        public void call(Object error) {
            handler.onLoadError((Throwable) error);
        }
    }

    void onLoadError(Throwable error) {
        error.printStackTrace();
        onError(error.toString(), null);
    }

    final class MarkAndSortAction implements Action1 {

        private MailGetListHandler handler;
        private List publicMails;
        private List userMails;
        private List localMails;

        public MarkAndSortAction(MailGetListHandler handler, List publicMails, List userMails, List localMails) {
            this.handler = handler;
            this.publicMails = publicMails;
            this.userMails = userMails;
            this.localMails = localMails;
        }

        @Override
        public void call(Object nil) {
            handler.markAndSortMails(publicMails, userMails, localMails, nil);
        }
    }

    /**
     * Mutates the mails in place: every server mail gets MARK_REMOTE and every stored mail gets
     * MARK_LOCAL, overriding any saved mark, so the sort can put server copies first.
     */
    void markAndSortMails(List publicMails, List userMails, List localMails, Object nil) {


        if (publicMails != null) {
            for (MailInfo info : (List<MailInfo>) publicMails) {
                info.mark = MailInfo.MARK_REMOTE;
            }
        }

        if (userMails != null) {
            for (MailInfo info : (List<MailInfo>) userMails) {
                info.mark = MailInfo.MARK_REMOTE;
            }
        }

        if (localMails != null) {
            for (MailInfo info : (List<MailInfo>) localMails) {
                info.mark = MailInfo.MARK_LOCAL;
            }
        }

        List<MailInfo> mergedInfo = new ArrayList<>();

        // The order of adding doesn't matter because the list is fully sorted next; null inputs
        // add nothing.
        mergedInfo.addAll(publicMails != null ? (List<MailInfo>) publicMails : new ArrayList<MailInfo>());
        mergedInfo.addAll(userMails != null ? (List<MailInfo>) userMails : new ArrayList<MailInfo>());
        mergedInfo.addAll(localMails != null ? (List<MailInfo>) localMails : new ArrayList<MailInfo>());

        /* sort newest first, so that copies of the same mail end up next to each other */
        Collections.sort(mergedInfo, new MailComparator());

        /* remove duplicated data */
        MailInfo lastMail = null;

        // Only the previous entry is compared. E.g. a remote mail with id 7, type 1 and time 50,
        // followed by a local mail with id 7, type 1 and time 50: the local one is removed and the
        // remote one kept. lastMail also advances on removal, and then it equals the kept copy.
        Iterator< MailInfo> iterator = mergedInfo.iterator();
        while (iterator.hasNext()) {
            MailInfo mail = iterator.next();
            if (mail.isSameMail(lastMail)) {
                iterator.remove();
            }

            lastMail = mail;
        }
        // The whole merged list, stored and server mails together, is saved and then delivered.
        saveMails(mergedInfo);
    }



    final class SaveMailsAction implements Action1 {

        private MailGetListHandler handler;
        private List mails;

        public SaveMailsAction(MailGetListHandler handler, List mails) {
            this.handler = handler;
            this.mails = mails;
        }

        @Override
        public void call(Object mails) {
            handler.persistMails(this.mails, (List<MailInfo>) mails);
        }
    }

    /**
     * Raises the stored last public mail time to the newest system mail timestamp and never lowers
     * it: a stored 100 with system mails at 150 and 120 ends at 150. The full list is saved before
     * delivery, which then follows on the main thread.
     */
    void persistMails(List remoteMails, List<MailInfo> allMails) {
        for (MailInfo info : (List<MailInfo>) remoteMails) {
            if (info.type == MailInfo.TYPE_SYSTEM) {
                if (info.timestamp > MailPreUtil.getLastPublicMailTime()) {
                    MailPreUtil.setLastPublicMailTime(info.timestamp);
                }
            }
        }
        MailPreUtil.saveMailList(allMails);

        deliverMails(remoteMails);
    }



    final class DeliverMailsAction implements Action1 {

        private MailGetListHandler handler;

        public DeliverMailsAction(MailGetListHandler handler) {
            this.handler = handler;
        }

        @Override
        public void call(Object mails) {
            handler.notifySuccess((List) mails);
        }
    }

    /**
     * With no listener, the result is dropped after it has already been saved.
     */
    void notifySuccess(List mails) {
        if (listener != null) {
            listener.onMailsLoaded(mails);
        }
    }

    final class NotifyFailureAction implements Action1 {

        private MailGetListHandler handler;

        public NotifyFailureAction(MailGetListHandler handler) {
            this.handler = handler;
        }

        @Override
        public void call(Object error) {
            handler.notifyFailure((String) error);
        }
    }

    void notifyFailure(String error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }

    /**
     * Both methods are called on the main thread.
     */
    public interface Listener {
        void onMailsLoaded(@NonNull List<MailInfo> mailInfos);
        void onFailure(@NonNull String error);
    }
}
