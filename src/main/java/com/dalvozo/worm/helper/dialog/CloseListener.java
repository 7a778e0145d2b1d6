package com.dalvozo.worm.helper.dialog;

/**
 * Listen to the close action of a dialog.
 */
public interface CloseListener {
  /**
   * Responds to the action. On this action, you should dismiss the dialog.
   */
  void onClose();
}
