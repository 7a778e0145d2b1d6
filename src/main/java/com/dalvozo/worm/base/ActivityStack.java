/*
 * Keeps one process-wide stack of activities so that finishAll can pop and finish each tracked
 * one, newest first. Callers register with addActivity and unregister with removeActivity.
 */
package com.dalvozo.worm.base;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    /**
     * Created eagerly when the class loads.
     */
    private static ActivityStack INSTANCE = new ActivityStack();
    private Stack<Activity> activities = new Stack<Activity>();

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    //反转退出所有activity
    public void finishAll() {
        while (!activities.empty()) {
            Activity activity = activities.pop();
            activity.finish();
        }
    }

    //删除一个activity
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //将一个activity加到堆栈
    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
