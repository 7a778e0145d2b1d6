/*
 * Keeps one reusable loading dialog. showDialog creates it on first use with the given context and
 * shows it only if it is not already visible; dismissDialog cancels it and drops the reference, so
 * the next show builds a new one with the context passed then.
 */
package com.dalvozo.worm.dialog;

import android.content.Context;

public class DialogManager {

    private LoadingDialog dialog;

    public void showDialog(Context context, String message, boolean canceledOnTouchOutside) {
        try {
            if (dialog == null) {
                dialog = new LoadingDialog(context);
            }
            if (!dialog.isShowing()) {
                dialog.setMessage(message);
                dialog.setCancelable(canceledOnTouchOutside);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
