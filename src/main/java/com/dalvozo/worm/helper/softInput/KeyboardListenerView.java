/*
 * RelativeLayout base class that turns layout-driven keyboard detection into two abstract
 * callbacks. Each constructor builds a KeyboardVisibilityListener around this view. That listener
 * is added to the view tree observer on attach and removed on detach, so detection runs only while
 * the view is attached. Shown and hidden events pass through only when detection is enabled and
 * the view is currently shown, and the shown callback is told whether this is the first show seen.
 */
package com.dalvozo.worm.helper.softInput;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Detects visibility changes of the system keyboard and calls corresponding
 * subclass methods.
 *
 */
public abstract class KeyboardListenerView extends RelativeLayout {
    /**
     * Created in every constructor, so it exists before onAttachedToWindow registers it.
     */
    private KeyboardVisibilityListener listener;

    private boolean detectEnabled = true;

    public KeyboardListenerView(Context context) {
        super(context);
        initListener();
    }

    public KeyboardListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    private boolean keyboardShown;
    private int keyboardHeight;
    /**
     * Cleared on the first shown event that arrives with detection on, even if the view is not
     * shown at that moment. It is never set back to true, so any later show reports firstShow as
     * false.
     */
    private boolean firstLayout = true;

    private void initListener() {
        listener = new KeyboardVisibilityListener(this) {
            @Override
            public void onHidden() {
                if (detectEnabled) {
                    keyboardShown = false;
                    if (isShown()) {
                        KeyboardListenerView.this.onKeyboardHidden();
                    }
                }
            }

            @Override
            public void onShown() {
                if (detectEnabled) {
                    keyboardShown = true;
                    // The listener updates its height before it calls onShown, so this reads the
                    // current value.
                    keyboardHeight = getKeyboardHeight();
                    if (firstLayout) {
                        firstLayout = false;
                        if (isShown()) {
                            KeyboardListenerView.this.onKeyboardShown(true);
                        }
                    } else {
                        if (isShown()) {
                            KeyboardListenerView.this.onKeyboardShown(false);
                        }
                    }
                }
            }
        };
    }

    /**
     * This method is invoked when the software keyboard disappears
     */
    public abstract void onKeyboardHidden();

    /**
     * Throws until a shown event with detection on has stored a non-zero height. After the
     * keyboard hides, it still returns the last stored value.
     */
    public int getKeyBoardHeight() {
        if (keyboardHeight == 0) {
            throw new IllegalStateException("getKeyBoardHeight must be called after keyboard show");
        }
        return keyboardHeight;
    }

    /**
     * This method is invoked when the software keyboard appears
     */
    public abstract void onKeyboardShown(boolean firstShow);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // removeOnGlobalLayoutListener exists from API 16 on; older releases need the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Disabling stops both callbacks and marks the keyboard as not shown. Events that arrive while
     * disabled are dropped, not queued.
     */
    public void setDetectEnabled(boolean uiKeyboardEnabled) {
        this.detectEnabled = uiKeyboardEnabled;

        if (!uiKeyboardEnabled) {
            keyboardShown = false;
        }
    }
}
