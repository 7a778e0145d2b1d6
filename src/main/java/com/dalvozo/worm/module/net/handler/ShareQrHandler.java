/*
 * Pulls the share QR code URL out of a response's data object and hands it to the callback;
 * transport errors pass their message to onError.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public class ShareQrHandler extends BaseResponseHandler {


    public interface ShareQrCallback {
        void onSuccess(String qrCodeUrl);
        void onError(String errMsg);
    }

    ShareQrCallback callback;


    public ShareQrHandler(ShareQrCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onError(String errorStr, @Nullable   JsonObject jsonObject) {
        callback.onError(errorStr);
    }

    @Override
    public void onSuccess(JsonObject result) {
        // No code check happens here, so every successful reply must carry data.share_qr_code_url
        // or the lookup fails with an exception.
        JsonObject jsonObject = result.get("data").getAsJsonObject();
        String qrCodeUrl = jsonObject.get("share_qr_code_url").getAsString();
        callback.onSuccess(qrCodeUrl);
    }
}
