/*
 * Interprets a reply to a user-info update. A null data field counts as success and calls
 * onNoData; any other reply calls onError with the server's message. A transport error is handled
 * as a success reply with null data, so the caller still sees onNoData and a visitor's nickname is
 * still saved.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.dalvozo.worm.module.login.LoginHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class UpdateUserInfoHandler extends BaseResponseHandler {


    public interface UpdateUserInfoCallback {
        void onNoData();
        void onError(String errMsg);
    }

    UpdateUserInfoCallback callback;

    public UpdateUserInfoHandler(UpdateUserInfoCallback callback) {
        this.callback = callback;
    }


    public static void dispatchUpdateResult(JsonObject result,UpdateUserInfoCallback callback) {
        if (result.get("data").isJsonNull()) {
            // For visitor accounts the current nickname from LoginHelper is stored as the visitor
            // nick before the callback runs.
            if (LoginHelper.isVisitor()) {
                LoginHelper.saveVisitorNick(LoginHelper.getUserInfo().nickname);

            }
            // The callback may be null, so this static helper also works without a listener.
            if(callback != null)
                callback.onNoData();
        } else {
            String mes = result.get("message").getAsString();
            if(callback != null)
                callback.onError(mes);
        }
    }

    @Override
    public void onError(String errorStr, @Nullable   JsonObject jsonObject) {


        String str = "" +
                "{" +
                "  \"code\":200," +
                "  \"message\":\"successful\"," +
                "  \"data\":null" +
                "  }";
        JsonParser parser = new JsonParser();
        JsonObject fakeSuccess = parser.parse(str).getAsJsonObject();
        dispatchUpdateResult(fakeSuccess,callback);
    }

    @Override
    public void onSuccess( JsonObject result) {

        dispatchUpdateResult(result,callback);
    }
}
