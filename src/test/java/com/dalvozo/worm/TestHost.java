package com.dalvozo.worm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests. until runs the paused main looper, its clock moving 10 ms a
 * round, until a condition holds: for replies that arrive from other threads and for delayed tasks.
 */
public final class TestHost {
    private TestHost() {
    }

    /**
     * The 15 s limit is wall time, not looper time, so slow background replies count against it.
     * When the limit passes, this throws AssertionError.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // One round runs before the first check, so even a condition that already holds
            // advances the clock 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A real sleep gives other threads time to post their replies.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The middle of the view as drawn, in its window's coordinates: where a finger would go. */
    public static float[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Fractions are kept: a 101 px wide view at x 0 gives 50.5.
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A finger at a point of the view's window: the window sends it to whatever is shown there. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sent to the root, so hit testing picks the target and a view drawn over this one
        // receives the touch. metaState is 0.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger's tap on the middle of the view as drawn. */
    public static void tap(View view) {
        // Lets pending layout finish, so middle reads current positions.
        shadowOf(Looper.getMainLooper()).idle();
        float[] middle = middle(view);
        touch(view, MotionEvent.ACTION_DOWN, middle[0], middle[1]);
        touch(view, MotionEvent.ACTION_UP, middle[0], middle[1]);
        // Runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * FileProvider keeps its roots in a static cache, which in one test process still holds an
     * earlier test's app directories; a new app starts with none.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // Reads a private field by name. If the cache field has another name, this throws
        // NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Reports the activity as the top of the running task, as Android does for the one shown. */
    public static void appOnTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        // Replaces the whole task list with this single task.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
