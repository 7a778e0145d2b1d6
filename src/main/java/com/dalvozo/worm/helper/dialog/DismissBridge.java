/*
 * Forwards a dialog dismissal to a CancelCallback through DialogHelper.notifyDismiss, which calls
 * onCancel and skips a null callback.
 */
package com.dalvozo.worm.helper.dialog;

import android.content.DialogInterface;

final class DismissBridge implements DialogInterface.OnDismissListener {
  private DialogHelper.CancelCallback callback;

  public DismissBridge(DialogHelper.CancelCallback callback) {
    this.callback = callback;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    DialogHelper.notifyDismiss(this.callback, dialog);
  }
}
