/*
 * A callback with no arguments and no result, exposed as a single call method.
 */
package com.dalvozo.worm.helper.dialog;

public interface SimpleCallback {
    void call();
}
