/*
 * A frame layout that dialog content can extend in order to close its hosting dialog. The host
 * installs a CloseListener through setCloseListener, and close forwards to it.
 */
package com.dalvozo.worm.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvozo.worm.helper.dialog.CloseListener;
import com.dalvozo.worm.helper.dialog.CloseableView;

public class DialogContainerView extends FrameLayout implements CloseableView {

    protected CloseListener dialogHandler;

    public DialogContainerView(Context context) {
        super(context);
    }

    public DialogContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCloseListener(CloseListener handler) {
        dialogHandler = handler;
    }

    /**
     * Does nothing until a listener has been set, so calling close before the host installs one is
     * silently ignored.
     */
    public void close() {
        if (dialogHandler != null) {
            dialogHandler.onClose();
        }
    }
}
