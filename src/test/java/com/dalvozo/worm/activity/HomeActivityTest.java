/*
 * Drives HomeActivity under Robolectric from its loading screen to the home menu, then opens each
 * menu page and account dialog and checks which view class appears. Other test classes share its
 * static helpers. startHome returns an activity whose nickname view exists, overlay reads the page
 * holder, and dialogView and find locate a view of a given type inside the latest dialog. The
 * overlay helpers rely on the content root's child 0 being the menu container and child 1 holding
 * the open page at index 0. dialogView clears ShadowDialog's latest dialog, so each call waits for
 * a newly shown one.
 */
package com.dalvozo.worm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.TestHost;
import com.dalvozo.worm.module.home.AvatarModifyView;
import com.dalvozo.worm.module.home.mail.MailView;
import com.dalvozo.worm.module.home.setting.SettingsView;
import com.dalvozo.worm.module.home.skin.SkinView;
import com.dalvozo.worm.module.home.user.UserInfoView;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.stub.GameServerStub;
import com.dalvozo.worm.ui.RankView;
import com.dalvozo.worm.ui.RuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HomeActivityTest {
    @Test
    public void startGoesFromTheLoadingScreenToTheHomeMenuWithTheNickname() throws Exception {
        // The server runs before the activity is built, so requests made during setup have
        // something to answer them.
        GameServerStub.start();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Checked straight after setup, before any wait, so it sees the first screen rather than
        // the menu.
        assertNotNull(activity.findViewById(R.id.loadingStatusText));
        // The nickname view only exists once the menu has replaced the loading screen, so the test
        // waits for it before reading its text.
        TestHost.until(() -> activity.findViewById(R.id.nicknameText) != null);
        assertEquals(LoginHelper.getUserInfo().nickname, ((TextView) activity.findViewById(R.id.nicknameText)).getText().toString());
    }

    /**
     * Used by UpdateTest, HomeMenuTest and the tests here. On return the menu is shown with its
     * nickname view present, so callers can open pages at once.
     */
    public static HomeActivity startHome() throws Exception {
        GameServerStub.start();
        TestHost.forgetFileProviderRoots();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestHost.appOnTop(activity);
        TestHost.until(() -> activity.findViewById(R.id.nicknameText) != null);
        return activity;
    }

    /** The root holds the home container, then the overlay. */
    static ViewGroup root(HomeActivity activity) {
        // Both casts rely on the content view's first child being a ViewGroup; another top-level
        // layout makes this throw ClassCastException.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static View overlay(HomeActivity activity) {
        ViewGroup pages = (ViewGroup) root(activity).getChildAt(1);
        // Null when the holder is empty, which is how the tests tell that no page is open.
        return pages.getChildCount() == 0 ? null : pages.getChildAt(0);
    }

    @Test
    public void eachPageOpensOverTheHomeMenuAndHideOverlayClosesIt() throws Exception {
        HomeActivity activity = startHome();
        // Each row pairs an opener with the exact class its overlay must have. The casts give the
        // method references a target type, which an Object element cannot supply.
        Object[][] pages = {
                {(Consumer<HomeActivity>) HomeActivity::showSkinView, SkinView.class},
                {(Consumer<HomeActivity>) HomeActivity::showLeaderboardSafely, RankView.class},
                {(Consumer<HomeActivity>) HomeActivity::showMail, MailView.class},
                {(Consumer<HomeActivity>) HomeActivity::showSignInDialog, UserInfoView.class},
                {(Consumer<HomeActivity>) HomeActivity::showDailyCheckIn, RuleView.class},
        };
        // getClass equality makes a subclass fail the check. hideOverlay must leave the holder
        // empty, or the next row would find the previous page at child 0.
        for (Object[] page : pages) {
            ((Consumer<HomeActivity>) page[0]).accept(activity);
            assertEquals(page[1], overlay(activity).getClass());
            activity.hideOverlay();
            assertEquals(null, overlay(activity));
        }
    }

    @Test
    public void theAccountPanelsAreasAndTheAvatarChangeOpenTheirDialogsAndTheMenuHides() throws Exception {
        HomeActivity activity = startHome();
        // The account panel is opened first so that ll_settings, clicked by the second row, is in
        // the activity's view tree when findViewById looks for it.
        activity.showSignInDialog();
        Object[][] dialogs = {
                {(Consumer<HomeActivity>) HomeActivity::showAvatarModify, AvatarModifyView.class},
                {(Consumer<HomeActivity>) home -> home.findViewById(R.id.ll_settings).performClick(), SettingsView.class},
        };
        for (Object[] dialog : dialogs) {
            ((Consumer<HomeActivity>) dialog[0]).accept(activity);
            TestHost.until(() -> ShadowDialog.getLatestDialog() != null);
            Dialog shown = ShadowDialog.getLatestDialog();
            // The search starts at the dialog's decor view, so the wanted view may sit at any
            // depth inside the dialog's layout.
            assertNotNull(find(shown.getWindow().getDecorView(), (Class<?>) dialog[1]));
            shown.dismiss();
            // Without the reset, the next row's wait would end at once on the dismissed dialog.
            ShadowDialog.reset();
        }
        activity.setMenuVisible(false);
        // Hiding the menu makes child 0 INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, root(activity).getChildAt(0).getVisibility());
    }

    /** Waits for a dialog holding a view of the type, and returns that view. */
    public static <T extends View> T dialogView(Class<T> type) {
        // Both conditions are polled together because the dialog can exist before the wanted view
        // has been added to it.
        TestHost.until(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is already held locally, so the reset does not affect this return, while the
        // next call waits for a new dialog.
        ShadowDialog.reset();
        return type.cast(find(dialog.getWindow().getDecorView(), type));
    }

    /**
     * Depth-first, parent before children, in child order: the first match wins, the starting view
     * included. A non-matching plain View ends its branch, and null comes back when nothing in the
     * tree matches.
     */
    public static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
