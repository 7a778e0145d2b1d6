/*
 * Caches the leaderboard as a singleton, restoring it from the JSON string stored under "rank.a"
 * and replacing it after each successful fetch. The constructor parses the cached string through
 * RankInfoHandler.parseRankInfo with DefaultRankListener, which only assigns rankInfo. fetchRank
 * stores the new JSON, swaps rankInfo and forwards the result. Errors from it go to the caller
 * unchanged. fetchBestToday passes straight through and touches neither the cache nor rankInfo.
 */
package com.dalvozo.worm.manager;

import android.text.TextUtils;

import com.dalvozo.worm.common.util.KeyValueStore;
import com.dalvozo.worm.request.ApiRequests;
import com.dalvozo.worm.module.net.handler.RankHandler.RankCallback;
import com.dalvozo.worm.module.net.handler.RankInfoHandler;
import com.dalvozo.worm.module.net.handler.RankInfoHandler.Callback;
import com.dalvozo.worm.module.net.handler.RankInfoHandler.RankInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RankManager {
    private static RankManager instance;

    /**
     * Starts as an empty RankInfo, so getRankInfo never returns null from this class.
     */
    private RankInfo rankInfo = new RankInfo();

    private RankManager() {
        loadCachedRank();
    }

    public static RankManager getInstance() {
        if (instance == null) {
            instance = new RankManager();
        }
        return instance;
    }

    private void loadCachedRank() {
        try {
            String fString = KeyValueStore.getString("rank.a");
            // A null or empty cache leaves the default RankInfo in place. A parse exception is
            // silently dropped with the same result.
            if (!TextUtils.isEmpty(fString)) {
                JsonObject j = new JsonParser().parse(fString).getAsJsonObject();
                RankInfoHandler.parseRankInfo(j, new DefaultRankListener());
            }
        } catch (Exception e) {
        }
    }

    public RankInfo getRankInfo() {
        return rankInfo;
    }

    public void fetchRank(final Callback callback) {
        // Unlike the other managers, this passes a ready-made RankInfoHandler, because
        // ApiRequests.getTopList takes the handler itself.
        ApiRequests.getTopList(new RankInfoHandler(new Callback() {

            @Override
            public void onRankLoaded(RankInfo outerRankInfo, String rankInfoJosn) {
                // The cache is written only on success. onRankError leaves both the stored JSON
                // and rankInfo unchanged.
                KeyValueStore.putString("rank.a", rankInfoJosn);

                rankInfo = outerRankInfo;

                callback.onRankLoaded(outerRankInfo, rankInfoJosn);
            }

            @Override
            public void onRankError(String errMsg) {
                callback.onRankError(errMsg);
            }
        }));

    }

    /**
     * @param callback
     */
    public void fetchBestToday(final RankCallback callback) {
        // The result goes only to the caller and is neither cached nor stored in this manager.
        ApiRequests.getBestToday(callback);
    }

    class DefaultRankListener implements Callback {

        @Override
        public void onRankLoaded(RankInfo outerRankInfo, String rankInfoJosn) {
            rankInfo = outerRankInfo;
        }

        @Override
        public void onRankError(String errMsg) {

        }
    }

}
