/*
 * A dialog frame that takes the content child declared inside it in a layout, moves that child
 * into its own container and slides the container up into place once its size is known. The close
 * button hands dismissal to DialogHelper. Order matters here: content is attached after inflation,
 * and the container stays invisible until a posted task has measured it. Only then does the
 * animation start.
 */
package com.dalvozo.worm.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvozo.worm.R;
import com.dalvozo.worm.helper.dialog.DialogHelper;

public class DialogView extends LinearLayout {
    private Context context;
    private RelativeLayout container;
    private ImageView closeButton;

    private View content;

    private int originX = 0;
    private int originY = 0;
    private int height = 0;
    private int width = 0;

    private int marginX = 0;
    private int marginY = 0;

    public DialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.dialog_view, this);

        container = findViewById(R.id.dv_container);
        closeButton = findViewById(R.id.dv_close);
        closeButton.setOnClickListener(new CloseClickListener());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the child a layout puts inside this view, added after the constructor.
        content = getChildAt(getChildCount() - 1);
        attachContent();
    }

    private void startAnimation() {
        // Animates the Y position from the container's height below its place back to it; with a
        // height of 400 it starts 400 pixels down.
        ValueAnimator animator = ValueAnimator.ofFloat(originY + height, originY);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addUpdateListener(new AnimationUpdater());
        container.setVisibility(VISIBLE);
    }

    private void attachContent() {
        // The container is hidden so the content does not flash in its final spot before the slide
        // begins.
        container.setVisibility(INVISIBLE);
        content.setLayoutParams(container.getLayoutParams());
        ViewParent parent = content.getParent();
        // The child must first be detached from this view, since addView throws for a view that
        // already has a parent.
        if(parent!= null) {
            ((ViewGroup)parent).removeView(content);
        }
        container.addView(content);
        // Posting defers measuring until the container has been laid out; before that, its size
        // and position read as 0.
        container.post(new LayoutReadyTask());
    }

    class LayoutReadyTask implements Runnable {
        @Override
        public void run() {
            // startAnimation uses the values read here: originY and height give the end and start
            // of the slide.
            width = container.getWidth();
            height = container.getHeight();
            originX = (int) container.getX();
            originY = (int) container.getY();
            startAnimation();
        }
    }

    class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            container.setY((Float) animation.getAnimatedValue());
        }
    }

    class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Dismissal goes through DialogHelper instead of changing this view's visibility.
            DialogHelper.dismissCurrent();
        }
    }
}
