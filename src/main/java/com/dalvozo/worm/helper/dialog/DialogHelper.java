/*
 * Shows app dialogs in two ways. showWithListeners wraps any view in a DialogMainView inside a
 * full-width CenteredDialog, with optional open animation, outside-click and cancel callbacks.
 * showFullDialog inflates a shared layout with a title, a message and up to three buttons, hiding
 * each part whose text is empty. Both return without showing anything when the app's top activity
 * is not in the app. Button clicks go through RxView with a 500 ms throttle into static handlers
 * that dismiss the dialog first and then notify the listener. dismissCurrent clears a separately
 * held window view.
 */
package com.dalvozo.worm.helper.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvozo.worm.R;
import com.dalvozo.worm.base.SkApplication;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import com.jakewharton.rxbinding.view.RxView;

public class DialogHelper {

  private static View currentView;
  private static WindowManager windowManager;
  private static boolean isShowing = false;

  /**
   * Removes currentView only when both it and windowManager are set, then resets all three fields
   * even if nothing was removed.
   */
  public static void dismissCurrent() {
    isShowing = false;
    if (currentView != null && windowManager != null) {
      windowManager.removeView(currentView);
    }
    currentView = null;
    windowManager = null;
  }

  /**
   * 根据指定View进行显示
   */
  public static void show(Context context, View view, int animId) {
    showWithListeners(context, view, animId, null, null);
  }

  /**
   * 根据指定View进行显示
   *
   * @param outsideClickListener 点击外部区域回调
   * @param cancelCallback 取消点击回调（常用于弹窗消失后进行资源释放）
   */
  public static void showWithListeners(@NonNull Context context, @NonNull View view, int animId,
      @Nullable DialogMainView.OutsideClickListener outsideClickListener,
      @Nullable CancelCallback cancelCallback) {
    SkApplication instance = SkApplication.getInstance();
    if (!instance.isTopActivityInApp()) {
      return;
    }
    // The full-screen style and the width ratio of 1 make the dialog span the whole screen width.
    CenteredDialog dialog = new CenteredDialog(context, R.style.dialogFullScreen);
    DialogMainView mainView = new DialogMainView(context);
    mainView.setOnOutSideClickListener(outsideClickListener);
    // animId 1 plays a scale-in, 2 slides in from the bottom, and any other value shows the view
    // without animation.
    mainView.showView(view, animId);
    dialog.setContentView(mainView);
    dialog.setCanceledOnTouchOutside(true);
    //全面屏宽度比按照1
    dialog.setWidthRatio(1f);
    dialog.show();
    // A CloseableView gets a bridge that dismisses this dialog when it closes.
    if (view instanceof CloseableView) {
      ((CloseableView) view).setCloseListener(new DialogCloseBridge(dialog));
    }
    // Cancelling a dialog also dismisses it, so a non-null cancelCallback runs once for the cancel
    // and again for the dismiss; plain dismissal runs it once.
    dialog.setOnCancelListener(new CancelBridge(cancelCallback));
    dialog.setOnDismissListener(new DismissBridge(cancelCallback));
  }

  /**
   * 公用提示框,包含3个按钮,title,confirm,negative,positive(可以单个标题或者单个正标或者标题带两边按钮)
   *
   * @param title 顶部标题
   * @param message 中部提示文字
   * @param confirm 确定按钮
   * @param negative 消极按钮
   * @param positive 积极按钮
   * @param confirmListener 确定点击监听
   * @param choiceListener 按钮组选择监听
   */
  public static void showFullDialog(@NonNull Context context, @Nullable String title,
      @Nullable String message, @Nullable String confirm, @Nullable String negative,
      @Nullable String positive, @Nullable ConfirmListener confirmListener,
      @Nullable ChoiceListener choiceListener) {
    SkApplication instance = SkApplication.getInstance();
    if (!instance.isTopActivityInApp()) {
      return;
    }
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_full_choice_layout, null);
    TextView titleTV = view.findViewById(R.id.title_tv);
    TextView messageTV = view.findViewById(R.id.message_tv);
    TextView confirmTV = view.findViewById(R.id.confirm_tv);
    TextView negativeTV = view.findViewById(R.id.negative_tv);
    TextView positiveTV = view.findViewById(R.id.positive_tv);
    // TextUtils.isEmpty treats null and "" alike, so passing null for a part hides it.
    titleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    messageTV.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    confirmTV.setVisibility(TextUtils.isEmpty(confirm) ? View.GONE : View.VISIBLE);
    negativeTV.setVisibility(TextUtils.isEmpty(negative) ? View.GONE : View.VISIBLE);
    positiveTV.setVisibility(TextUtils.isEmpty(positive) ? View.GONE : View.VISIBLE);
    CenteredDialog dialog = new CenteredDialog(context, R.style.dialogFullBlackScreen);
    dialog.setContentView(view);
    dialog.setCanceledOnTouchOutside(true);
    // No width ratio is set here, unlike showWithListeners; the dialog is only lifted by 15 dp.
    dialog.setOffsetY();

    titleTV.setText(title);
    messageTV.setText(message);
    confirmTV.setText(confirm);
    negativeTV.setText(negative);
    positiveTV.setText(positive);

    //防抖动
    RxView.clicks(confirmTV)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ConfirmClickSubscriber(dialog, confirmListener));
    RxView.clicks(negativeTV)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new NegativeClickSubscriber(dialog, choiceListener));
    RxView.clicks(positiveTV)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new PositiveClickSubscriber(dialog, choiceListener));
    dialog.show();
  }

  /**
   * Dismisses before notifying, so the dialog is already closing when the listener runs; a null
   * listener just dismisses.
   */
  static void onConfirmClicked(CenteredDialog dialog, ConfirmListener confirmListener, Void aVoid) {
    dialog.dismiss();
    if (confirmListener != null) {
      confirmListener.onConfirm();
    }
  }

  static void onNegativeClicked(CenteredDialog dialog, ChoiceListener choiceListener, Void aVoid) {
    dialog.dismiss();
    if (choiceListener != null) {
      choiceListener.onNegative();
    }
  }

  static void onPositiveClicked(CenteredDialog dialog, ChoiceListener choiceListener, Void aVoid) {
    dialog.dismiss();
    if (choiceListener != null) {
      choiceListener.onPositive();
    }
  }

  /**
   * 显示选择提示框
   */
  public static void showChoiceDialog(@NonNull Context context, @Nullable String message,
      @Nullable String negative, @Nullable String positive, @Nullable ChoiceListener choiceListener) {
    // With null title and confirm, only the message and the two choice buttons are shown.
    showFullDialog(context, null, message, null, negative, positive, null, choiceListener);
  }

  /**
   * 显示简单的提示框
   */
  public static void showSimpleDialog(@NonNull Context context, @Nullable String message,
      @Nullable String confirm, @Nullable ConfirmListener confirmListener) {
    // With null title, negative and positive, only the message and the single confirm button are
    // shown.
    showFullDialog(context, null, message, confirm, null, null, confirmListener, null);
  }

  public interface CancelCallback {
    void onCancel();
  }

  static void notifyCancel(CancelCallback callback, DialogInterface dialog) {
    if (callback != null) {
      callback.onCancel();
    }
  }

  /**
   * A dismissal is reported through the same onCancel method as a cancel.
   */
  static void notifyDismiss(CancelCallback callback, DialogInterface dialog) {
    if (callback != null) {
      callback.onCancel();
    }
  }

  /**
   * Holds the dialog and listener for one confirm button subscription and forwards each throttled
   * click to onConfirmClicked.
   */
  static final class ConfirmClickSubscriber implements Action1<Void> {

    private CenteredDialog dialog;
    private ConfirmListener confirmListener;

    public ConfirmClickSubscriber(CenteredDialog dialog, ConfirmListener confirmListener) {
      this.dialog = dialog;
      this.confirmListener = confirmListener;
    }

    @Override public void call(Void aVoid) {
      DialogHelper.onConfirmClicked(dialog, confirmListener, aVoid);
    }
  }

  /**
   * Forwards each throttled negative-button click, with its dialog and listener, to
   * onNegativeClicked.
   */
  static final class NegativeClickSubscriber implements Action1<Void> {

    private CenteredDialog dialog;
    private ChoiceListener choiceListener;

    public NegativeClickSubscriber(CenteredDialog dialog, ChoiceListener choiceListener) {
      this.dialog = dialog;
      this.choiceListener = choiceListener;
    }

    @Override public void call(Void aVoid) {
      DialogHelper.onNegativeClicked(dialog, choiceListener, aVoid);
    }
  }

  /**
   * Forwards each throttled positive-button click, with its dialog and listener, to
   * onPositiveClicked.
   */
  static final class PositiveClickSubscriber implements Action1<Void> {

    private CenteredDialog dialog;
    private ChoiceListener choiceListener;

    public PositiveClickSubscriber(CenteredDialog dialog, ChoiceListener choiceListener) {
      this.dialog = dialog;
      this.choiceListener = choiceListener;
    }

    @Override public void call(Void aVoid) {
      DialogHelper.onPositiveClicked(dialog, choiceListener, aVoid);
    }
  }
}
