/*
 * Checks MailGetListHandler.markAndSortMails under Robolectric. Each test feeds it public, user
 * and optional local MailInfo lists built by small helpers, then waits through TestHost until the
 * handler's listener has been handed a merged list. The first test checks the merged order, that a
 * duplicate is kept once as the server's copy, that there is a single delivery, and what is saved
 * to MailPreUtil. The second checks newest-first order on a list whose ids and timestamps do not
 * rise together.
 */
package com.dalvozo.worm.module.net.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.dalvozo.worm.TestHost;
import com.dalvozo.worm.helper.pref.MailPreUtil;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.net.entity.MailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailGetListHandlerTest {
    /**
     * Builds a mail with only type, id and timestamp set; every other field keeps the default that
     * MailInfo gives it.
     */
    static MailInfo mail(int type, long id, long timestamp) {
        MailInfo mail = new MailInfo();
        mail.type = type;
        mail.mail_id_xing = id;
        mail.timestamp = timestamp;
        return mail;
    }

    /**
     * Keeps list order, so comparing these arrays checks the order of delivery as well as its
     * contents.
     */
    static long[] ids(List<MailInfo> mails) {
        return mails.stream().mapToLong(mail -> mail.mail_id_xing).toArray();
    }

    /** A handler whose listener keeps each list it is given. */
    static MailGetListHandler handler(List<List<MailInfo>> delivered) {
        // onFailure records nothing, so a failure shows only as an empty delivered list.
        return new MailGetListHandler(new MailGetListHandler.Listener() {
            public void onMailsLoaded(@NonNull List<MailInfo> mails) {
                delivered.add(mails);
            }

            public void onFailure(@NonNull String error) {
            }
        });
    }

    @Test
    public void mergeSortsNewestFirstKeepsTheServersCopyOfADuplicateAndDeliversOnce() throws Exception {
        LoginHelper.ensureUid(null);
        List<List<MailInfo>> delivered = new ArrayList<>();
        MailGetListHandler handler = handler(delivered);
        // Mail 5 comes both from the server and from local storage, where it is marked read; the
        // expected ids hold it once, at the place its timestamp 500 gives it.
        MailInfo localCopy = mail(2, 5, 500);
        localCopy.read = true;
        List<MailInfo> publicMails = new ArrayList<>(Arrays.asList(mail(1, 1, 2000), mail(1, 2, 1_700_000_000_000L)));
        List<MailInfo> userMails = new ArrayList<>(Arrays.asList(mail(2, 5, 500)));
        List<MailInfo> localMails = new ArrayList<>(Arrays.asList(localCopy, mail(2, 3, 400)));
        handler.markAndSortMails(publicMails, userMails, localMails, null);
        TestHost.until(() -> !delivered.isEmpty());
        // The pause and the further wait give a late second delivery the chance to arrive before
        // the count is checked.
        Thread.sleep(300);
        TestHost.until(() -> true);
        assertEquals(1, delivered.size());
        // Timestamps 1_700_000_000_000, 2000, 500 and 400 give the order 2, 1, 5, 3; mail 3 exists
        // only in the local list and is still kept.
        assertTrue(Arrays.equals(new long[] {2, 1, 5, 3}, ids(delivered.get(0))));
        assertEquals(MailInfo.MARK_REMOTE, delivered.get(0).get(2).mark);
        assertTrue(Arrays.equals(ids(delivered.get(0)), ids(MailPreUtil.getMailList())));
        assertEquals(1_700_000_000_000L, MailPreUtil.getLastPublicMailTime());
    }

    @Test
    public void aListWhoseIdsAndTimesDisagreeIsStillDeliveredNewestFirst() throws Exception {
        LoginHelper.ensureUid(null);
        List<List<MailInfo>> delivered = new ArrayList<>();
        MailGetListHandler handler = handler(delivered);
        List<MailInfo> publicMails = new ArrayList<>();
        List<MailInfo> userMails = new ArrayList<>();
        // Even i go to the public list as type 1 and odd i to the user list as type 2, with
        // timestamp i*3 % 33. So i = 10 gives 30 but i = 11 gives 0, and i, i+11 and i+22 share a
        // time.
        for (int i = 0; i < 33; i++) {
            (i % 2 == 0 ? publicMails : userMails).add(mail(1 + i % 2, i, i * 3 % 33));
        }
        handler.markAndSortMails(publicMails, userMails, null, null);
        TestHost.until(() -> !delivered.isEmpty());
        // Equal timestamps may come in any order, so only non-increasing time is checked, not a
        // fixed id order.
        for (int i = 1; i < 33; i++) {
            assertTrue(delivered.get(0).get(i - 1).timestamp >= delivered.get(0).get(i).timestamp);
        }
    }
}
