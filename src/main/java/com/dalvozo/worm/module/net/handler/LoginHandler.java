/*
 * Turns a login response into a callback: a code of 200 hands the token and domain from data to
 * onLogin, and any other code, or a transport error, goes to onError with a message.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public class LoginHandler extends BaseResponseHandler {

    public interface LoginCallback {
        void onLogin(String token,String domain);
        void onError(String errorMsg);
    }

    private LoginCallback callback;

    private String TAG = LoginHandler.class.getSimpleName();


    public LoginHandler(LoginCallback callback) {
        this.callback = callback;
    }



    @Override
    public void onError(String errorStr, @Nullable   JsonObject jsonObject) {
        this.callback.onError(errorStr);
    }


    @Override
    public void onSuccess(JsonObject result) {
        // A reply that arrives but carries a code other than 200 counts as a failure, and the
        // server's own message is passed on in that case.
        boolean isOk = result.get("code").getAsInt() == 200;
        if (isOk) {
            JsonObject data = result.get("data").getAsJsonObject();
            this.callback.onLogin(data.get("token").getAsString(),data.get("domain").getAsString());
        } else {
            String errMsg = result.get("message").getAsString();
            this.callback.onError(errMsg);
        }
    }
}
