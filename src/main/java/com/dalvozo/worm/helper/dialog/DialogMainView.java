/*
 * Layout used by DialogHelper.showWithListeners to host an arbitrary view centred inside a
 * RelativeLayout and play an optional entry animation on it. Both constructors inflate the same
 * layout and subscribe to clicks on the content layout. These clicks are throttled to one per 500
 * ms and forwarded to the OutsideClickListener, if one is set. The listener can be set before or
 * after showView, since it is read only when a click arrives.
 */
package com.dalvozo.worm.helper.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dalvozo.worm.R;
import com.dalvozo.worm.module.game.util.DisplayUtil;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import com.jakewharton.rxbinding.view.RxView;

public class DialogMainView extends LinearLayout {

  private RelativeLayout contentLayout;
  private Context mContext;
  private OutsideClickListener mListener;

  public DialogMainView(Context context) {
    super(context);
    mContext = context;
    init();
  }

  public DialogMainView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  private void init() {
    LayoutInflater.from(mContext).inflate(R.layout.dialog_fl_layout, this);
    // Clicks on contentLayout itself are the ones reported as outside clicks.
    contentLayout = findViewById(R.id.content_layout);
    RxView.clicks(contentLayout)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new OutsideClickSubscriber(this));
  }

  private void playScaleAnimation(View v) {

    // The fade and the scale both run 100 ms, so the view grows from its centre while becoming
    // opaque.
    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
    alphaAnimation.setDuration(100);

    Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setDuration(100);

    // Passing true makes both animations share the set's interpolator.
    AnimationSet anim = new AnimationSet(true);
    anim.addAnimation(alphaAnimation);
    anim.addAnimation(animation);
    v.startAnimation(anim);
  }

  private void playSlideAnimation(View v) {
    // Starts one screen height below its place and moves up to it over 200 ms.
    Animation animation =
        new TranslateAnimation(0, 0, DisplayUtil.getScreenHeight(), 0);
    animation.setDuration(200);
    v.startAnimation(animation);
  }

  public void showView(View view, int animId) {
    // A view can have only one parent, so it is detached before being added; this clears every
    // child of that parent, not just this view.
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeAllViews();
    }
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);

    // The animation starts after the view is added, because the view must be attached to play it.
    contentLayout.addView(view, params);
    if (animId == 2) {
      // 2-底部滑入
      playSlideAnimation(view);
    } else if (animId == 1) {
      playScaleAnimation(view);
    }
  }

  /**
   * A null listener makes outside clicks do nothing.
   */
  void onOutsideClick(Void click) {
    if (mListener != null) {
      mListener.onClick();
    }
  }

  /**
   * Forwards each throttled click on contentLayout to its owner's onOutsideClick.
   */
  final class OutsideClickSubscriber implements Action1<Void> {

    private DialogMainView owner;

    public OutsideClickSubscriber(DialogMainView owner) {
      this.owner = owner;
    }

    @Override public void call(Void aVoid) {
      this.owner.onOutsideClick(aVoid);
    }
  }

  public void setOnOutSideClickListener(@Nullable OutsideClickListener listener) {
    mListener = listener;
  }

  public interface OutsideClickListener {
    void onClick();
  }
}
