/*
 * Reads the ban word list and its version from a response and passes them to the callback; on
 * error, only the message is passed on.
 */
package com.dalvozo.worm.module.net.handler;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class BanWordHandler extends BaseResponseHandler {

    Callback callback;

    public BanWordHandler(Callback callback) {
        this.callback = callback;
    }

    /**
     * The callback is called without a null check, so it must be non-null; a missing data,
     * ban_word_version or words key throws before the callback runs.
     */
    public static void parseBanWords(JsonObject rootJson, Callback callback) {
        JsonObject dataJson = rootJson.get("data").getAsJsonObject();

        int version = dataJson.get("ban_word_version").getAsInt();
        ArrayList<String> words = new ArrayList<>();

        JsonArray jsonArray = dataJson.get("words").getAsJsonArray();
        int ccc = jsonArray.size();
        for (int i = 0; i < ccc; ++i) {
            String word = jsonArray.get(i).getAsString();
            // Empty words are dropped, so the list can be shorter than the array.
            if (!TextUtils.isEmpty(word)) {
                words.add(word);
            }
        }

        callback.onBanWords(rootJson.toString(), version, words);
    }


    @Override
    public void onError(String errorViewMessage, @Nullable JsonObject rootJson) {
        callback.onBanWordsError(errorViewMessage);
    }

    @Override
    public void onSuccess(JsonObject rootJson) {
        parseBanWords(rootJson, callback);
    }

    public interface Callback {

        void onBanWords(String action, int version, ArrayList<String> words);

        void onBanWordsError(String action);
    }
}
