/*
 * Holds one lazily made session. Its constructor asks ConfigApi for ban words from version 0, with
 * itself as the callback, and onBanWords replaces the list and the version. Checks are case-blind
 * substring matches, so until a reply arrives the list is empty and every name passes.
 */
package com.dalvozo.worm.module.game.nickname;

import com.dalvozo.worm.module.net.handler.BanWordHandler;
import com.dalvozo.worm.remote.request.api.ConfigApi;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Checks names against the server's ban words, which are fetched when the session is first used.
 */
public class GameSession implements BanWordHandler.Callback {
    private static GameSession instance;

    private int banWordVersion = 0;
    private ArrayList<String> banWords = new ArrayList<>();

    private GameSession() {
        ConfigApi.setBanWordVersion(banWordVersion, this);
    }

    public static GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    @Override
    public void onBanWords(String json, int version, ArrayList<String> words) {
        // The list is swapped whole; an error leaves the old one in place.
        banWordVersion = version;
        banWords = words;
    }

    @Override
    public void onBanWordsError(String errorMessage) {
    }

    /**
     * Case is ignored.
     */
    public boolean containsSensitiveWord(String text) {
        // Locale.US keeps lowercasing the same whatever the device locale.
        String lower = text.toLowerCase(Locale.US);
        for (String word : banWords) {
            if (lower.contains(word.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    public boolean isNicknameAllowed(String nickname) {
        return !containsSensitiveWord(nickname);
    }
}
