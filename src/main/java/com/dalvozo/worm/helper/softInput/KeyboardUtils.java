/*
 * Asks the system input method service to show the soft keyboard for a given EditText, with no
 * extra show flags.
 */
package com.dalvozo.worm.helper.softInput;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘控制
 */
public class KeyboardUtils {

    // 显示软键盘
    public static void showSoftInput(EditText mInputET, Context context) {
        InputMethodManager imm = ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(mInputET, 0);
    }
}
