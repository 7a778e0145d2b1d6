/*
 * Delivers share info to the callback twice over, as the raw JSON text and as a UserShareInfo that
 * Gson builds from the data object. A failed request does not reach the caller as an error:
 * onError parses a preset response and dispatches it the same way, so the callback still receives
 * share info.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.dalvozo.worm.module.net.entity.UserShareInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ShareInfoHandler extends BaseResponseHandler{

    public interface ShareInfoCallback {
        void onShareInfo(String json,UserShareInfo userShareInfo);
    }

    ShareInfoCallback callback;

    public ShareInfoHandler(ShareInfoCallback callback) {
        this.callback = callback;
    }




    public static void dispatchShareInfo(JsonObject json, ShareInfoCallback callback) {
        // A null response is dropped quietly, and the callback is not called at all in that case.
        if(json != null) {
            Gson gson = new Gson();
            callback.onShareInfo( json.toString(),gson.fromJson(json.get("data").getAsJsonObject(), UserShareInfo.class));
        }
    }


    @Override
    public void onError(String errorStr, @Nullable   JsonObject jsonObject) {
        JsonParser parser = new JsonParser();
        // 预设的json
        String def = "{ \"data\": {\"today_reward\":0, \"share_link\":\"http://share.example/worm/?dlzNnet\", \"share_code\":\"2dLZ8\", \"total_reward\":30}, \"code\":200, \"message\":\"OK\" }";
        dispatchShareInfo( parser.parse(def).getAsJsonObject(),callback);
    }

    @Override
    public void onSuccess( JsonObject result) {
        dispatchShareInfo(result, callback);
    }
}
