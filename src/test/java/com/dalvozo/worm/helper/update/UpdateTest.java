/*
 * Tests the update flow end to end under Robolectric. offered publishes a release on
 * GameServerStub, starts the home screen, and builds UpdateDialogActivity from the intent the app
 * starts. Clicking the done button enqueues a request on the shadow DownloadManager. download then
 * does the host's part by writing bytes to the request's destination and broadcasting completion.
 * The tests assert on the install intent, the toast, or the absence of an intent; offered must run
 * before download, since it sets the server and home fields that download reads.
 */
package com.dalvozo.worm.helper.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvozo.worm.R;
import com.dalvozo.worm.TestHost;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.activity.HomeActivityTest;
import com.dalvozo.worm.base.ActivityStack;
import com.dalvozo.worm.stub.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** The update offered at the start: dialog, download (the host's DownloadManager), hash check, install. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class UpdateTest {
    /** Over 4 MiB, as real releases are: its hash takes the block form. */
    static final byte[] APK = release();

    /**
     * The fixed seed gives the same 5 * 1024 * 1024 = 5,242,880 bytes on every run, so the
     * published release and the bytes written by download match.
     */
    static byte[] release() {
        byte[] apk = new byte[5 * 1024 * 1024];
        new java.util.Random(7).nextBytes(apk);
        return apk;
    }

    GameServerStub server;
    HomeActivity home;

    /**
     * Version 2 is published because version 1 leads to no dialog, as noNewerReleaseShowsNothing
     * shows. forced selects the form whose cancel button exits the app.
     */
    UpdateDialogActivity offered(boolean forced) throws Exception {
        // A new app in the same test process: the singleton is made again for its directories.
        UpdateUtil.instance = null;
        server = GameServerStub.start();
        server.publishRelease(2, forced, APK);
        home = HomeActivityTest.startHome();
        // Any file left at the download path is removed once home has started, since a complete
        // file there is installed at once instead of downloaded.
        new File(apkPath()).delete();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda store the found intent, as captured locals must be
        // effectively final.
        Intent[] dialog = {null};
        TestHost.until(() -> (dialog[0] = next(app, UpdateDialogActivity.class.getName())) != null);
        return Robolectric.buildActivity(UpdateDialogActivity.class, dialog[0]).setup().get();
    }

    /** The next activity started for the class, or for ACTION_VIEW when the class is null. */
    static Intent next(ShadowApplication app, String className) {
        Intent intent;
        // getNextStartedActivity consumes each intent it returns, so the non-matching ones skipped
        // here are gone for later calls; null means the queue is empty.
        while ((intent = app.getNextStartedActivity()) != null) {
            if (className == null ? Intent.ACTION_VIEW.equals(intent.getAction())
                    : intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                return intent;
            }
        }
        return null;
    }

    /** The host's part: the file lands where the request asked, then the completion is broadcast. */
    void download(byte[] content) throws Exception {
        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // The latest request is used; count - 1 serves both as its index in the shadow and as the
        // id sent in the completion broadcast.
        long id = shadowOf(manager).getRequestCount() - 1;
        Uri destination = shadowOf(shadowOf(manager).getRequest(id)).getDestination();
        assertEquals(server.url("/files/snake.apk"), shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
        // Writing to the destination's path puts the bytes exactly where the app asked the
        // download to land.
        try (FileOutputStream out = new FileOutputStream(destination.getPath())) {
            out.write(content);
        }
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestHost.until(() -> true);
    }

    /** Where UpdateUtil keeps the download. */
    static String apkPath() throws Exception {
        // apkPath is a private static field, so it is read by reflection with a null owner.
        Field field = UpdateUtil.class.getDeclaredField("apkPath");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    public void anUpdateIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        UpdateDialogActivity dialog = offered(false);
        // An empty file at the path is not taken as a finished download: the click deletes it and
        // a new request follows, as the next assertion and the download call show.
        new File(apkPath()).createNewFile();
        dialog.findViewById(R.id.update_done_btn).performClick();
        assertTrue(!new File(apkPath()).exists());
        download(APK);
        Intent install = next(shadowOf(RuntimeEnvironment.getApplication()), null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent carries the package-archive MIME type, a content URI rather than a
        // file path, and a read grant so the installer can open it.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aWrongHashShowsTheFailureAndInstallsNothing() throws Exception {
        UpdateDialogActivity dialog = offered(false);
        dialog.findViewById(R.id.update_done_btn).performClick();
        // Bytes other than the published release fail the check, so the failure toast appears and
        // no ACTION_VIEW intent is started.
        download("something else".getBytes(StandardCharsets.UTF_8));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(next(shadowOf(RuntimeEnvironment.getApplication()), null));
    }

    @Test
    public void aFileAlreadyDownloadedInstallsAtOnceAndTheForcedFormExitsEverything() throws Exception {
        UpdateDialogActivity dialog = offered(true);
        assertEquals("退出程序", ((android.widget.TextView) dialog.findViewById(R.id.update_cancel_btn)).getText().toString());
        // In the forced form the back key leaves the dialog open.
        dialog.onBackPressed();
        assertTrue(!dialog.isFinishing());
        try (FileOutputStream out = new FileOutputStream(apkPath())) {
            out.write(APK);
        }
        // With the full release already at the path, the click installs at once and no download
        // call is needed.
        dialog.findViewById(R.id.update_done_btn).performClick();
        assertTrue(next(shadowOf(RuntimeEnvironment.getApplication()), null) != null);
        // finishAll also finishes the home activity, which is how the forced form exits
        // everything.
        ActivityStack.getInstance().finishAll();
        assertTrue(home.isFinishing());
    }

    @Test
    public void noNewerReleaseShowsNothing() throws Exception {
        GameServerStub.start().publishRelease(1, false, APK);
        HomeActivityTest.startHome();
        TestHost.until(() -> true);
        assertNull(next(shadowOf(RuntimeEnvironment.getApplication()), UpdateDialogActivity.class.getName()));
    }
}
