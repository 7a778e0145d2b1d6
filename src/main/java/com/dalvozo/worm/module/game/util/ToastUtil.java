/*
 * Shows a short toast for a non-empty message by posting it to the main looper, so callers on
 * other threads can use it too.
 */
package com.dalvozo.worm.module.game.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalvozo.worm.base.SkApplication;

/**
 * toast工具类
 */

public class ToastUtil {

    private static Handler mainHandler=new Handler(Looper.getMainLooper());//主线程handler

    /**
     * 弹出toast
     */
    public static void showToast(final String msg){
        // Null and empty messages are dropped. The null check comes second, but "".equals(null) is
        // false, so a null message does not throw.
        if("".equals(msg) || msg == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SkApplication.getInstance(),msg,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
