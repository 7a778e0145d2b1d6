/*
 * Tests the account features of the home screen against GameServerStub: first start, the panel for
 * each login type, renaming with banned words and the 30-day wait, the first nickname fill, age
 * and gender, avatars from a skin head or a cropped camera photo, logout, and a mismatched
 * session. Most tests begin with player, which starts the server, makes the uid, sets the login
 * type and opens HomeActivity, leaving the fields server, activity and uid for the helpers. The
 * camera path runs takePhotoAndCrop, which keeps the crop request in clipIntent. The test then
 * hands the crop result back to the home activity itself, so it can change the cropped file first.
 */
package com.dalvozo.worm.module.home.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.TestHost;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.activity.HomeActivityTest;
import com.dalvozo.worm.core.config.AppConfig;
import com.dalvozo.worm.helper.clip.ClipActivity;
import com.dalvozo.worm.module.game.nickname.GameSession;
import com.dalvozo.worm.module.home.AvatarModifyView;
import com.dalvozo.worm.module.home.NicknameModifyView;
import com.dalvozo.worm.module.home.setting.SettingsView;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.login.UserInfo;
import com.dalvozo.worm.stub.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The account jobs, each from where the program offers it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AccountTest {
    GameServerStub server;
    HomeActivity activity;
    String uid;

    /** A new player; signed in means a QQ account, which a sign-in service (not rebuilt) would have made. */
    void player(boolean signedIn) throws Exception {
        // The server is started before the uid is made, so the new player is registered with this
        // server.
        server = GameServerStub.start();
        uid = LoginHelper.ensureUid(null);
        UserInfo info = LoginHelper.getUserInfo();
        info.login_type = signedIn ? UserInfo.LOGIN_TYPE_QQ : UserInfo.LOGIN_TYPE_VISITOR;
        // A zero update time means no earlier rename, so the 30-day wait does not block the first
        // rename.
        info.nickname_update_time = 0;
        LoginHelper.saveUserInfo(info);
        activity = HomeActivityTest.startHome();
        if (signedIn) {
            // After the home screen has started, the server record and the saved info are both set
            // to the signed-in type, so they agree.
            server.users.get(uid).addProperty("login_type", UserInfo.LOGIN_TYPE_QQ);
            LoginHelper.saveUserInfo(info);
        }
    }

    /** Picks an entry of the choice sheet that is open. */
    void choose(String item) {
        // The sheet may open after the click returns, so the helper waits for it.
        TestHost.until(() -> ShadowDialog.getLatestDialog() != null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Reset so that a later choose waits for its own sheet and not this one.
        ShadowDialog.reset();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        sheet.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view on the sheet shows the text.
        found.get(0).performClick();
    }

    /** A tap on the field, then the keyboard: the text and its Done go to the view that has the focus. */
    void type(int editId, String text) {
        TestHost.tap(activity.findViewById(editId));
        View focused = activity.getWindow().getDecorView().findFocus();
        // If the tap gives no text field the focus, nothing is typed; the rename test relies on
        // this after the wait message.
        if (focused instanceof EditText) {
            ((EditText) focused).setText(text);
            ((EditText) focused).onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    }

    String header() {
        return ((TextView) activity.findViewById(R.id.nicknameText)).getText().toString();
    }

    @Test
    public void firstStartMakesAPlayerLoadsTheProfileAndShowsItInTheHeader() throws Exception {
        // LoginHelper keeps its preferences in a private static field; get(null) reads the static
        // value, and clearing it makes this a first start with no saved uid.
        Field field = LoginHelper.class.getDeclaredField("preferences");
        field.setAccessible(true);
        ((SharedPreferences) field.get(null)).edit().clear().commit();
        activity = HomeActivityTest.startHome();
        UserInfo info = LoginHelper.getUserInfo();
        assertTrue(info.uid.startsWith("uid-"));
        // The server returned by start() must already hold the uid the app just made.
        assertTrue(GameServerStub.start().users.containsKey(info.uid));
        // The default avatar is the head image of a numbered skin in the app's assets.
        assertTrue(info.avatar.matches("file:///android_asset/configImgs/skinb_\\d+_head_user\\.png"));
        assertEquals(UserInfo.LOGIN_TYPE_VISITOR, info.login_type);
        assertEquals(info.nickname, ((TextView) activity.findViewById(R.id.nicknameText)).getText().toString());
    }

    @Test
    public void theAccountPanelShowsTheVisitorOrTheSignedInPanel() throws Exception {
        player(false);
        activity.showSignInDialog();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_visitorInfo).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.view_loginInfo).getVisibility());
        // Calling player again starts a new server and home screen for a signed-in account.
        player(true);
        activity.showSignInDialog();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_loginInfo).getVisibility());
    }

    @Test
    public void aRenameGoesToTheServerShowsInTheHeaderAndThenWaitsThirtyDays() throws Exception {
        player(true);
        activity.showSignInDialog();
        activity.findViewById(R.id.tv_edit_nickname).performClick();
        type(R.id.edt_nickname, "admin42");
        // "admin42" is refused by the app's own word list, without a request.
        TestHost.until(() -> "Nickname contains sensitive words".equals(ShadowToast.getTextOfLatestToast()));
        // A word the server bans since the app fetched its list: the server refuses, the old name stays.
        String before = LoginHelper.getUserInfo().nickname;
        server.banWords.add("taken");
        // Reset so that the next wait matches the server's refusal and not the earlier toast.
        ShadowToast.reset();
        type(R.id.edt_nickname, "taken1");
        TestHost.until(() -> "Nickname contains sensitive words".equals(ShadowToast.getTextOfLatestToast()));
        // Removed again so the next rename is accepted.
        server.banWords.remove("taken");
        assertEquals(before, LoginHelper.getUserInfo().nickname);
        assertEquals(before, ((TextView) activity.findViewById(R.id.tv_nick_name)).getText().toString());
        type(R.id.edt_nickname, "Renamed");
        // The update time turns positive only after the server accepts a rename.
        TestHost.until(() -> LoginHelper.getUserInfo().nickname_update_time > 0);
        assertEquals("Renamed", server.users.get(uid).get("nickname").getAsString());
        assertEquals("Renamed", LoginHelper.getUserInfo().nickname);
        activity.findViewById(R.id.btn_avatar).performClick();
        assertEquals("Renamed", header());

        activity.showSignInDialog();
        activity.findViewById(R.id.tv_edit_nickname).performClick();
        TestHost.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog wait = ShadowDialog.getLatestDialog();
        // The recent rename makes the panel show the wait message instead of opening the field.
        assertEquals("Please wait 30 day(s) to modify the nickname",
                ((TextView) wait.findViewById(R.id.message_tv)).getText().toString());
        // The message card shows at its size in the middle of the screen.
        View card = wait.findViewById(R.id.message_tv).getRootView();
        View screen = activity.getWindow().getDecorView();
        // Smaller than the screen in both width and height, so the card is not stretched
        // full-screen.
        assertTrue(card.getWidth() < screen.getWidth() && card.getHeight() < screen.getHeight());
        wait.dismiss();
        // With the field closed, this typing reaches no text field.
        type(R.id.edt_nickname, "Second Name");
        // Gives any request 300 ms to arrive before checking that the name did not change.
        Thread.sleep(300);
        assertEquals("Renamed", server.users.get(uid).get("nickname").getAsString());
        assertEquals("Renamed", LoginHelper.getUserInfo().nickname);
    }

    @Test
    public void aSignedOutPlayerFillsANicknameCheckedFromTheFirstStartThenReturnsToTheAccountPanel() throws Exception {
        // Clears GameSession's static instance so that session state from earlier tests in the
        // same process does not carry over.
        Field session = GameSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        player(false);
        activity.showSignInDialog();
        activity.findViewById(R.id.ll_login).performClick();
        TestHost.until(() -> HomeActivityTest.overlay(activity) instanceof NicknameModifyView);
        View fill = HomeActivityTest.overlay(activity);
        ((EditText) fill.findViewById(R.id.fillNameInput)).setText("admin42");
        fill.findViewById(R.id.fillNameOkBtn).performClick();
        // The fill view refuses the word in place and shows its own error text.
        assertEquals("There are sensitive words in the nickname, please reset",
                ((TextView) fill.findViewById(R.id.fillNameErrorText)).getText().toString());
        ((EditText) fill.findViewById(R.id.fillNameInput)).setText("Filled");
        fill.findViewById(R.id.fillNameOkBtn).performClick();
        TestHost.until(() -> "Filled".equals(LoginHelper.getUserInfo().nickname));
        assertEquals("Filled", server.users.get(uid).get("nickname").getAsString());
        // After the fill, the account panel is the overlay and the fill view is gone from the view
        // tree.
        assertTrue(HomeActivityTest.overlay(activity) instanceof UserInfoView);
        assertEquals(null, HomeActivityTest.find(activity.getWindow().getDecorView(), NicknameModifyView.class));
    }

    @Test
    public void ageAndGenderGoToTheServer() throws Exception {
        player(true);
        activity.showSignInDialog();
        type(R.id.edt_age, "21");
        activity.findViewById(R.id.img_femal).performClick();
        TestHost.until(() -> server.users.get(uid).has("gender") && server.users.get(uid).has("age"));
        assertEquals(21, server.users.get(uid).get("age").getAsInt());
        // The female choice is stored on the server as 2.
        assertEquals(2, server.users.get(uid).get("gender").getAsInt());
        assertTrue(LoginHelper.getUserInfo().isFemale());
    }

    @Test
    public void aSkinHeadBecomesTheAvatarAndTheHeaderFollows() throws Exception {
        player(false);
        activity.showAvatarModify();
        AvatarModifyView avatars = HomeActivityTest.dialogView(AvatarModifyView.class);
        RecyclerView list = avatars.findViewById(R.id.list_skins);
        // Waits for at least two items and a bound row at position 1; that row gives the skinb_2
        // head checked below.
        TestHost.until(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        String head = "file:///android_asset/configImgs/skinb_2_head_user.png";
        // The server's reply reaches the app after the server has stored the avatar.
        TestHost.until(() -> server.users.get(uid).has("avatar") && head.equals(LoginHelper.getAvatar()));
        assertEquals(head, server.users.get(uid).get("avatar").getAsString());
        assertEquals(head, LoginHelper.getAvatar());
    }

    /** The camera path up to the crop being confirmed; the camera and its photo are the host's part. */
    ClipActivity takePhotoAndCrop() throws Exception {
        activity.showAvatarModify();
        AvatarModifyView avatars = HomeActivityTest.dialogView(AvatarModifyView.class);
        avatars.findViewById(R.id.camera_button).performClick();
        choose("Camera");
        // Robolectric records the camera request instead of starting it, so the test can inspect
        // it and reply.
        ShadowActivity home = shadowOf(activity);
        ShadowActivity.IntentForResult cameraIntent = home.getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", cameraIntent.intent.getAction());
        // The photo target is passed as a content Uri.
        assertEquals("content", ((android.net.Uri) cameraIntent.intent.getParcelableExtra("output")).getScheme());
        // A 200 by 120 solid-colour photo written as JPEG to cacheDir plus "head_temp", where this
        // test puts the camera's output.
        Bitmap photo = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(AppConfig.cacheDir + "head_temp")) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A RESULT_OK reply makes the home activity start the crop, which is the next request read
        // below.
        home.receiveResult(cameraIntent.intent, Activity.RESULT_OK, null);
        // Kept in a field because the caller sends the crop result back with this intent.
        clipIntent = home.getNextStartedActivityForResult();
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, clipIntent.intent).setup().get();
        // Confirming the crop sets the clip activity's result code and its intent with
        // "clip_path".
        clip.findViewById(R.id.confirm_button).performClick();
        return clip;
    }

    /**
     * The crop request from the last takePhotoAndCrop call.
     */
    ShadowActivity.IntentForResult clipIntent;

    /** One app for both: ImagePicker keeps its photo path from the first app of the test process. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-port")
    public void aPhotoIsCroppedUploadedAndBecomesTheAvatarAndAFailedUploadKeepsIt() throws Exception {
        player(false);
        String avatar = LoginHelper.getAvatar();
        ClipActivity clip = takePhotoAndCrop();
        // Deleting the cropped file before handing back the result makes the upload fail.
        new File(shadowOf(clip).getResultIntent().getStringExtra("clip_path")).delete();
        shadowOf(activity).receiveResult(clipIntent.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        TestHost.until(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the previous avatar stays.
        assertEquals(avatar, LoginHelper.getAvatar());

        // Reset so that choose in the second run waits for a new sheet.
        ShadowDialog.reset();
        clip = takePhotoAndCrop();
        shadowOf(activity).receiveResult(clipIntent.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // A successful upload gives an avatar under the server's "/files/" URL; for example
        // "<url>/files/ab12" leaves "ab12" as the stored file's key.
        TestHost.until(() -> LoginHelper.getAvatar().startsWith(server.url("/files/")));
        String hash = LoginHelper.getAvatar().substring(server.url("/files/").length());
        assertTrue(server.files.containsKey(hash));
        assertEquals(LoginHelper.getAvatar(), server.users.get(uid).get("avatar").getAsString());
    }

    @Test
    public void signingOutMakesTheAccountAVisitorAgainAndShowsTheHomeMenu() throws Exception {
        player(true);
        activity.findViewById(R.id.settingsButton).performClick();
        SettingsView settings = HomeActivityTest.dialogView(SettingsView.class);
        // Checks that the settings panel offers the logout entry before pressing it.
        assertEquals("Logout", ((TextView) settings.findViewById(R.id.logout)).getText().toString());
        settings.findViewById(R.id.logout).performClick();
        TestHost.until(() -> LoginHelper.isVisitor());
        assertEquals(null, HomeActivityTest.overlay(activity));
        // With no overlay left, the home menu's nickname is on screen.
        assertTrue(activity.findViewById(R.id.nicknameText).isShown());
    }

    @Test
    public void anExpiredSessionStillEndsTheLoading() throws Exception {
        player(false);
        // The server's session id no longer matches the one the app holds.
        server.users.get(uid).addProperty("sid", "another");
        try {
            HomeActivity again = HomeActivityTest.startHome();
            // The home screen still finishes loading and shows its header.
            assertTrue(again.findViewById(R.id.nicknameText) != null);
        } finally {
            // Runs ensureUid again whether or not the start above succeeded.
            LoginHelper.ensureUid(null);
        }
    }
}
