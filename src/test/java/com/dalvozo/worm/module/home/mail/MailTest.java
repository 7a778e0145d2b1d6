/*
 * Drives the home screen's inbox under Robolectric against GameServerStub. It checks that cached
 * mails show at once and merge with the server's list, and that opening a mail marks it read on
 * both sides. It also checks that Receive claims the attachment, that each refusal from the server
 * ends its mail, and that receive-all and delete-read change the list and the home badge. The
 * helpers share the fields server, activity, list and uid, so newPlayer must run before openInbox,
 * serverMail, key or waitForServerMails, which all read the server's maps under uid.
 */
package com.dalvozo.worm.module.home.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvozo.worm.R;
import com.dalvozo.worm.TestHost;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.activity.HomeActivityTest;
import com.dalvozo.worm.helper.pref.MailPreUtil;
import com.dalvozo.worm.module.home.HomeView;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.net.entity.MailInfo;
import com.dalvozo.worm.stub.GameServerStub;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The inbox, from the home menu's mail button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MailTest {
    /**
     * Shared by all helpers; null until newPlayer and openInbox have set them.
     */
    GameServerStub server;
    HomeActivity activity;
    RecyclerView list;
    String uid;

    /** A player the server has not seen, with its own mails. */
    public void newPlayer() throws Exception {
        server = GameServerStub.start();
        // uid is the key the server uses for this player in userMails, readMails, claimedMails and
        // ownedSkins.
        uid = LoginHelper.ensureUid(null);
    }

    public void openInbox() throws Exception {
        activity = HomeActivityTest.startHome();
        activity.findViewById(R.id.mailButton).performClick();
        list = activity.findViewById(R.id.mail_list);
    }

    @SuppressWarnings("unchecked")
    List<MailInfo> shown() {
        // getData is the adapter's own list, so each call sees the rows merged in since the last
        // one.
        return ((BaseQuickAdapter<MailInfo, ?>) list.getAdapter()).getData();
    }

    public void waitForServerMails() {
        // With 2 public and 3 player mails the count is 5; the check uses >= because cached mails
        // the server never listed can add rows.
        int count = server.publicMails.size() + server.userMails.get(uid).size();
        TestHost.until(() -> shown().size() >= count);
    }

    MailInfo mail(String title) {
        for (MailInfo mail : shown()) {
            // First match wins; a null result is how the tests detect that a mail left the list.
            if (title.equals(mail.title)) {
                return mail;
            }
        }
        return null;
    }

    JsonObject serverMail(String title) {
        // Copied so that addAll does not add the player's mails to the server's public list.
        List<JsonObject> all = new ArrayList<>(server.publicMails);
        all.addAll(server.userMails.get(uid));
        for (JsonObject mail : all) {
            if (title.equals(mail.get("title").getAsString())) {
                return mail;
            }
        }
        return null;
    }

    String key(String title) {
        JsonObject mail = serverMail(title);
        // Builds the key in the form the server's read and claim sets are compared with, for
        // example mail_type 1 and mail_id 42 give "1:42"; throws if the title is not on the
        // server.
        return mail.get("mail_type").getAsInt() + ":" + mail.get("mail_id").getAsLong();
    }

    void openMail(String title) {
        // indexOf gives -1 when the title is not shown, so the wait below would time out.
        int position = shown().indexOf(mail(title));
        list.scrollToPosition(position);
        // The row only gets a view holder after the scroll has laid it out, so clicking sooner
        // would find null.
        TestHost.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the mail and presses Receive; returns the result dialog. */
    public MailRewardDialogView receive(String title) {
        openMail(title);
        // Waits for the detail dialog, then presses its confirm view; the result dialog is looked
        // up only after that.
        HomeActivityTest.dialogView(MailDetailDialogView.class).findViewById(R.id.tvConfirm).performClick();
        return HomeActivityTest.dialogView(MailRewardDialogView.class);
    }

    @Test
    public void theInboxShowsCachedMailsAtOnceThenMergesTheServersMails() throws Exception {
        newPlayer();
        MailInfo cached = new MailInfo();
        // A player mail with an id of 9000 that the server does not list, so it can only come from
        // the cache.
        cached.mail_id_xing = 9000;
        cached.type = MailInfo.TYPE_USER;
        cached.title = "Cached";
        // Saved before the inbox opens, so the first rows shown come from this cache.
        MailPreUtil.saveMailList(Collections.singletonList(cached));
        openInbox();
        // The cached row must appear before the server's mails are waited for.
        TestHost.until(() -> mail("Cached") != null);
        waitForServerMails();
        assertTrue(mail("Cached") != null && mail("Welcome") != null && mail("A diamond") != null);
        // Equal sizes show that the merged list, cached mail included, was written back to the
        // cache.
        assertEquals(shown().size(), MailPreUtil.getMailList().size());
    }

    @Test
    public void theHomeMenuBadgeCountsTheSavedUnreadMails() throws Exception {
        newPlayer();
        // The inbox is never opened here, so the badge and the saved list come from the home
        // screen's own fetch.
        HomeView.enableAutoPopup();
        activity = HomeActivityTest.startHome();
        TestHost.until(() -> activity.findViewById(R.id.mailBadge).getVisibility() == View.VISIBLE);
        assertEquals(server.publicMails.size() + server.userMails.get(uid).size(), MailPreUtil.getMailList().size());
    }

    @Test
    public void openingAMailMarksItReadLocallyAndOnTheServer() throws Exception {
        newPlayer();
        openInbox();
        waitForServerMails();
        openMail("Notice");
        HomeActivityTest.dialogView(MailDetailDialogView.class);
        // getOrDefault keeps the check from failing before the server has recorded any read for
        // this uid.
        TestHost.until(() -> server.readMails.getOrDefault(uid, new HashSet<>()).contains(key("Notice")));
        // The test expects "Notice" to leave the list once it has been read.
        TestHost.until(() -> mail("Notice") == null);
        openMail("Welcome");
        assertTrue(mail("Welcome").read);
        // The saved list is read at the index shown on screen, so both lists must keep the same
        // order.
        assertTrue(MailPreUtil.getMailList().get(shown().indexOf(mail("Welcome"))).read);
        // A tap beside the mail closes it.
        View detail = HomeActivityTest.dialogView(MailDetailDialogView.class);
        // A touch at (5, 5), near the corner of the dialog window and beside the mail card.
        TestHost.touch(detail, MotionEvent.ACTION_DOWN, 5, 5);
        TestHost.touch(detail, MotionEvent.ACTION_UP, 5, 5);
        // Detaching from the window is the sign that the dialog closed.
        TestHost.until(() -> !detail.isAttachedToWindow());
    }

    @Test
    public void receivingClaimsTheAttachmentOnTheServerAndRemovesTheMail() throws Exception {
        newPlayer();
        openInbox();
        waitForServerMails();
        receive("A diamond");
        assertTrue(server.claimedMails.get(uid).contains(key("A diamond")));
        TestHost.until(() -> mail("A diamond") == null);
    }

    @Test
    public void eachRefusalOfTheServerTakesItsBranch() throws Exception {
        newPlayer();
        // Two extra player mails with the same attachment, one to delete and one to empty on the
        // server.
        server.addUserMail(uid, "Gone", "Soon deleted", GameServerStub.annex(1, 5, 0, 0));
        server.addUserMail(uid, "Emptied", "Soon emptied", GameServerStub.annex(1, 5, 0, 0));
        openInbox();
        waitForServerMails();
        // The refusals are set up after the list has loaded, so the app still shows these mails:
        // one already claimed, one with an empty attachment, a skin already owned, and one
        // deleted.
        server.claimedMails.computeIfAbsent(uid, k -> new HashSet<>()).add(key("A diamond"));
        serverMail("Emptied").add("attachment", new JsonArray());
        server.ownedSkins.computeIfAbsent(uid, k -> new HashSet<>()).add(11);
        server.userMails.get(uid).remove(serverMail("Gone"));
        // Kept before receiving, because mail() returns null once a row is removed and the flags
        // are read on these objects.
        MailInfo alreadyClaimed = mail("A diamond");
        MailInfo nothingLeft = mail("Emptied");
        // Each result dialog is closed, so the next receive finds a fresh one.
        receive("A diamond").closeAndNotify();
        receive("Emptied").closeAndNotify();
        receive("A skin").closeAndNotify();
        MailInfo gone = mail("Gone");
        receive("Gone").closeAndNotify();
        TestHost.until(() -> mail("A diamond") == null && mail("Emptied") == null && mail("Gone") == null);
        // Already-claimed and emptied mails count as rewarded, the deleted one does not, and the
        // skin mail stays in the list read but unrewarded.
        assertTrue(alreadyClaimed.rewarded && nothingLeft.rewarded);
        assertFalse(gone.rewarded);
        assertTrue(mail("A skin").read);
        assertFalse(mail("A skin").rewarded);
    }

    @Test
    public void receiveAllClaimsEveryMailDeleteReadDropsTheReadOnesAndTheHeaderBadgeFollows() throws Exception {
        newPlayer();
        server.addPublicMail("News", "Nothing attached");
        openInbox();
        waitForServerMails();
        activity.findViewById(R.id.receive_all_textview).performClick();
        // One result dialog for each of the three mails with an attachment, the same three the
        // server's claim set must hold.
        for (int i = 0; i < 3; i++) {
            HomeActivityTest.dialogView(MailRewardDialogView.class).closeAndNotify();
        }
        assertEquals(new HashSet<>(List.of(key("Welcome"), key("A diamond"), key("A skin"))), server.claimedMails.get(uid));
        // Opening "News" makes it read, so delete-read drops it while the unopened "Notice" stays.
        openMail("News");
        HomeActivityTest.dialogView(MailDetailDialogView.class);
        activity.findViewById(R.id.delete_all_textview).performClick();
        TestHost.until(() -> mail("News") == null);
        assertTrue(mail("Notice") != null);
        closeInbox();
        // The badge stays because "Notice" is still unread.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mailBadge).getVisibility());

        activity.findViewById(R.id.mailButton).performClick();
        // Reopening builds a new list view, so the field is looked up again.
        list = activity.findViewById(R.id.mail_list);
        // The server lists its claimed mails again.
        TestHost.until(() -> mail("A skin") != null);
        // Once "Notice" is read, every row is read, so delete-read empties the list.
        openMail("Notice");
        HomeActivityTest.dialogView(MailDetailDialogView.class);
        activity.findViewById(R.id.delete_all_textview).performClick();
        TestHost.until(() -> shown().isEmpty());
        closeInbox();
        // With no mails left, the badge is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.mailBadge).getVisibility());
    }

    void closeInbox() {
        activity.findViewById(R.id.close_popup).performClick();
        // A null overlay means the inbox panel has closed.
        TestHost.until(() -> HomeActivityTest.overlay(activity) == null);
    }
}
