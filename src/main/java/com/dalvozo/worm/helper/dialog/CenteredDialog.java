/*
 * Dialog subclass that adjusts its own window: width as a fraction of the screen width from
 * DisplayUtil, and a vertical offset of 15 dp. Each setter reads the current window attributes,
 * changes one field and writes them back, so calls can be combined in any order.
 */
package com.dalvozo.worm.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.dalvozo.worm.module.game.util.DisplayUtil;

public class CenteredDialog extends Dialog {

  private Context mContext;

  public CenteredDialog(Context context, int theme) {
    super(context, theme);
    mContext = context;
  }

  public static int getHalfScreenWidth(Context context) {
    // Truncates to an int, e.g. a 1080 px screen gives 540.
    return (int) (DisplayUtil.getScreenWidth() * 0.5f);
  }

  public static int getScreenWidthRatio(Context context, float ratio) {
    // A ratio of 1f gives the full screen width, e.g. 1080 px stays 1080.
    return (int) (DisplayUtil.getScreenWidth() * ratio);
  }

  public void setHalfWidth() {
    Window window = getWindow();
    WindowManager.LayoutParams p = window.getAttributes();
    p.width = getHalfScreenWidth(mContext);
    window.setAttributes(p);
  }

  public void setWidthRatio(float ratio) {
    Window window = getWindow();
    WindowManager.LayoutParams p = window.getAttributes();
    p.width = getScreenWidthRatio(mContext, ratio);
    window.setAttributes(p);
  }

  public void setOffsetY() {
    Window window = getWindow();
    WindowManager.LayoutParams p = window.getAttributes();
    // The negative y offset lifts the window 15 dp from where its gravity places it.
    p.y = -DisplayUtil.dpToPx(15f);
    window.setAttributes(p);
  }
}
