package com.dalvozo.worm.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalvozo.worm.base.ActivityStack;

/**
 * Keeps each open activity on the ActivityStack, so that finishAll can close them all.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate and removed before super.onDestroy, so the stack holds only
        // live activities.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
