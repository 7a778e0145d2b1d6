/*
 * Forwards a dialog cancel to a CancelCallback through DialogHelper.notifyCancel, which skips a
 * null callback.
 */
package com.dalvozo.worm.helper.dialog;

import android.content.DialogInterface;

final class CancelBridge implements DialogInterface.OnCancelListener {
  private DialogHelper.CancelCallback callback;

  public CancelBridge(DialogHelper.CancelCallback callback) {
    this.callback = callback;
  }

  @Override public void onCancel(DialogInterface dialog) {
    DialogHelper.notifyCancel(this.callback, dialog);
  }
}
