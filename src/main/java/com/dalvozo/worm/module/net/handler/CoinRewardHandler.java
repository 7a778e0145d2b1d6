/*
 * Grants the share coin reward locally whether the request succeeds or fails, and gives the
 * callback a text to show.
 */
package com.dalvozo.worm.module.net.handler;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvozo.worm.module.login.LoginHelper;
import com.google.gson.JsonObject;

public class CoinRewardHandler extends BaseResponseHandler {

    /**
     * Number of coins passed to LoginHelper.addCoin for each grant.
     */
    static final int GOLD_COIN_SHARE = 10;

    public interface Callback {

        void onSuccess(@NonNull String message);
    }

    Callback callback;

    public CoinRewardHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(String errorViewMessage, @Nullable JsonObject rootJson) {

        String message;
        // On error the day check still decides the outcome: if coins were already collected today,
        // the user gets the apology; otherwise 10 coins are added and success is reported.
        if (LoginHelper.hasCollectedCoinToday()) {
            message = "Sorry, you have collected Coins today, please come back tomorrow!";
        } else {
            LoginHelper.addCoin(GOLD_COIN_SHARE);
            message = "Successfully received";
        }

        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    @Override
    public void onSuccess(JsonObject rootJson) {
        JsonObject dataJson = rootJson.getAsJsonObject("data");
        // The server text is kept only when coins were not yet collected today; an empty text
        // falls back to the default.
        String message = dataJson.get("text").getAsString();
        if (TextUtils.isEmpty(message)) {
            message = "Successfully received";
        }

        if (LoginHelper.hasCollectedCoinToday()) {
            message = "Sorry, you have collected Coins today, please come back tomorrow!";
        } else {
            LoginHelper.addCoin(GOLD_COIN_SHARE);
        }

        if (callback != null) {
            callback.onSuccess(message);
        }
    }



}
