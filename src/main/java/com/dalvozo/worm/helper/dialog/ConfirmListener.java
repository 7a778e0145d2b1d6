/*
 * A callback with one method, onConfirm, taking and returning nothing.
 */
package com.dalvozo.worm.helper.dialog;

public interface ConfirmListener {
    void onConfirm();
}
