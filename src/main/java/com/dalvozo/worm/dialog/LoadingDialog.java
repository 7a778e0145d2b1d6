/*
 * A centred, cancelable loading dialog with an optional message. Once shown, it stays up for at
 * least about 500 ms: a dismiss call that comes too early is retried later through a Handler.
 */
package com.dalvozo.worm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalvozo.worm.R;

public class LoadingDialog extends Dialog {

    /**
     * Created in the constructor, so it posts to the Looper of the thread that built the dialog;
     * it runs the delayed dismiss retries.
     */
    private Handler handler;
    private long showTimeMillis = 0;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.activity_loading);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCancelable(true);
        handler = new Handler();
    }

    public LoadingDialog setMessage(String msg) {
        TextView messageTxt = findViewById(R.id.message);
        if (null != msg) {
            messageTxt.setText(msg);
        } else {
            // A null message hides the text view. A later non-null message sets the text but does
            // not make the view visible again.
            messageTxt.setVisibility(View.GONE);
        }

        return this;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    class DismissTask implements Runnable {
        @Override
        public void run() {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        try {
            // Keep the dialog visible for at least 500 ms before dismissing
            if (System.currentTimeMillis() - showTimeMillis > 500) {
                super.dismiss();
            } else {
                handler.postDelayed(new DismissTask(), 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            showTimeMillis = System.currentTimeMillis();
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
