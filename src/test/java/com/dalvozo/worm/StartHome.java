/*
 * Starts GameServerStub, then builds whichever activity the package declares as its launcher,
 * under Robolectric at a 640x360 dp landscape size. It drives the main looper through TestHost
 * until the home menu's nickname view exists. Native graphics mode makes view drawing produce real
 * pixels, so screenshot saves PNGs of the loading and home screens, and print lists the visible
 * texts.
 */
package com.dalvozo.worm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvozo.worm.stub.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see the README): launches the app's launcher activity in Robolectric, its
 * host, against the server stand-in, waits for the home menu, prints what the screen shows and
 * writes screenshots of the loading screen and the home menu to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        GameServerStub.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalvozo.worm");
        // The class named in the launch intent is loaded and built with that intent, as the system
        // would start it.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start and resume and makes the activity visible, so it has a laid-out
        // window to draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestHost.appOnTop(activity);
        // Taken right after setup, before the looper has run any further, so it shows the loading
        // screen.
        screenshot(activity, "loading.png");
        // The nicknameText view appearing marks the home menu; TestHost fails after 15 seconds
        // without it.
        TestHost.until(() -> activity.findViewById(R.id.nicknameText) != null);
        System.out.println("The screen of " + launcher.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        screenshot(activity, "home.png");
    }

    private static void print(View view) {
        // Skips invisible and gone views together with all their children; texts print depth-first
        // in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A relative path, so it lands under the process's working directory.
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
