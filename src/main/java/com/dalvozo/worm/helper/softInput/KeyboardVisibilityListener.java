package com.dalvozo.worm.helper.softInput;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Detects keyboard visibility changes based on the root {@link android.view.View}' height and set listener to observer
 * keyboard
 */
public abstract class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View view;

    private int keyboardHeight = 0;

    /**
     * The height difference from the previous layout. Crossing the threshold between layouts
     * triggers the callbacks.
     */
    private int lastHeightDiff = 0;
    /**
     * The difference seen while the keyboard is hidden. It is subtracted so keyboardHeight covers
     * only the keyboard.
     */
    private int hiddenHeightDiff = 0;

    public KeyboardVisibilityListener(View view) {
        this.view = view;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * This method is invoked when the software keyboard disappears
     */
    public abstract void onHidden();

    /**
     * This method is invoked when the software keyboard appears
     */
    public abstract void onShown();

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        int screenHeight = view.getRootView().getHeight();
        int heightDifference = screenHeight - (r.bottom - r.top);
        // At least 20% of the root height must be covered to count as a keyboard. On a 2000px
        // root, that means 400px or more.
        int threshold = (int) (screenHeight * 0.2f);

        if (heightDifference < threshold) {
            hiddenHeightDiff = heightDifference;
            // Fires only on the change from shown to hidden, not on every layout while hidden.
            if (lastHeightDiff >= threshold) {
                onHidden();
            }
        } else {
            if (lastHeightDiff < threshold) {
                // height must be up to date before listeners read it
                lastHeightDiff = heightDifference;
                keyboardHeight = heightDifference - hiddenHeightDiff;
                onShown();
            }
            // Refreshed on every layout while shown, so size changes are tracked. For example, a
            // difference of 900 with a hidden difference of 100 gives 800.
            keyboardHeight = heightDifference - hiddenHeightDiff;
        }


        lastHeightDiff = heightDifference;
    }
}
