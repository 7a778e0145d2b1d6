/*
 * Calls the callback's onSuccess whether the request succeeds or fails, so callers learn only that
 * it finished; a null callback is ignored.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public class SimpleSuccessHandler extends BaseResponseHandler {
    public interface Callback {
        void onSuccess();
    }

    Callback callback;

    public SimpleSuccessHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(String errorViewMessage, @Nullable JsonObject rootJson) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onSuccess(JsonObject rootJson) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
