/*
 * Lets a CloseableView's close action dismiss the CenteredDialog that wraps it.
 */
package com.dalvozo.worm.helper.dialog;

final class DialogCloseBridge implements CloseListener {
  private CenteredDialog dialog;

  public DialogCloseBridge(CenteredDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClose() {
    dialog.dismiss();
  }
}
