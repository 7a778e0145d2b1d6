/*
 * Reads the two top-player records from a rank response and reports each one's nickname and score
 * in a single onRanks call; transport errors pass their message straight to onError.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public class RankHandler extends BaseResponseHandler {


    public interface RankCallback {
        /**
         * The length pair is filled from the endless-mode record and the kill pair from the
         * challenge-mode record.
         */
        void onRanks(String lengthName, int lengthScore, String killName,int killScore);
        void onError(String errMsg);
    }

    RankCallback callback;




    public RankHandler(RankCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onError(String errorStr, @Nullable   JsonObject jsonObject) {
        callback.onError(errorStr);
    }



    @Override
    public void onSuccess(JsonObject result) {
        // Both record keys must be present in data; a JSON null is accepted, but a missing key
        // would fail on the isJsonNull call.
        JsonObject dataResult = result.get("data").getAsJsonObject();
        // 无尽模式最高用户
        JsonObject lengthResult = dataResult.get("endless_top_info").isJsonNull() ? null : dataResult.get("endless_top_info").getAsJsonObject();
        // 挑战模式最高用户
        JsonObject scoreResult = dataResult.get("challenge_top_info").isJsonNull() ? null : dataResult.get("challenge_top_info").getAsJsonObject();
        // These defaults stand in for an absent record, so a mode with no top player reports an
        // empty name and a score of 0.
        String lengthName = "";
        int lengthScore = 0;
        String killName = "";
        int killScore = 0;

        if (lengthResult != null) {
             lengthName = lengthResult.get("nickname").getAsString();
             lengthScore = lengthResult.get("score").getAsInt();
        }

        if (scoreResult != null) {
            killName = scoreResult.get("nickname").getAsString();
            killScore = scoreResult.get("score").getAsInt();
        }
        this.callback.onRanks(lengthName,lengthScore,killName,killScore);
    }
}
