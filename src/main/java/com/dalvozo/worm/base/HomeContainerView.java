/*
 * Holds one child view at a time: showView replaces whatever is shown with the new view, sized to
 * fill the container, and fades it in.
 */
package com.dalvozo.worm.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public class HomeContainerView extends LinearLayout {
    private Context context;

    public HomeContainerView(Context context) {
        super(context);
        this.context = context;
    }

    public HomeContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Animates alpha from fully transparent to opaque over 300 ms. Only the new view animates; the
     * removed one disappears at once.
     */
    private void fadeIn(View container) {
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        container.startAnimation(alphaAnimation);
    }

    public void showView(View newView) {
        this.removeAllViews();
        this.addView(newView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fadeIn(newView);
    }
}
