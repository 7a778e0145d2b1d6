package com.dalvozo.worm.helper.dialog;

/**
 * View with a close action. Dialog wrapper of this view can call {@link #setCloseListener} to get
 * notified when a close action occurs.
 */
public interface CloseableView {
  /**
   * Sets a callback to listen to the close action.
   */
  void setCloseListener(CloseListener closeListener);
}
