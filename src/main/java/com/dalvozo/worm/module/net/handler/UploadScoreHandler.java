/*
 * Reads the player's rank from a score-upload reply and passes it to onRank. A transport error
 * forwards its own message, while a null reply or a code other than 200 reports the fixed text
 * "Upload score failed".
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public class UploadScoreHandler  extends BaseResponseHandler {


    public interface UploadScoreCallback {
        void onRank(String rank);
        void onError(String errorStr);
    }

    private UploadScoreCallback callback;

    public UploadScoreHandler(UploadScoreCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onError(String errorStr, @Nullable   JsonObject jsonObject) {
        this.callback.onError(errorStr);
    }

    @Override
    public void onSuccess(JsonObject result) {
        if (result != null  &&  result.get("code").getAsInt()==200) {
            JsonObject jsonObject = result.get("data").getAsJsonObject();
            // The rank is read as a string, so the server's text is passed through unchanged.
            String rank = jsonObject.get("rank").getAsString();
            this.callback.onRank(rank);
        }
        else {

            this.callback.onError("Upload score failed");
        }

    }
}
