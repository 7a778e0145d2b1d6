/*
 * Parses the four leaderboards, endless and challenge, each ranked by kills and by length, into
 * one RankInfo and hands it with the raw JSON text to the callback. Errors forward only the
 * message.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.dalvozo.worm.module.net.entity.ScoreInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class RankInfoHandler extends BaseResponseHandler {

    /**
     * The lists start empty, but parseRankInfo replaces all four with freshly built ones.
     */
    public static class RankInfo {

        public ArrayList<ScoreInfo> endlessKillArray = new ArrayList<>();
        public ArrayList<ScoreInfo> endlessLengthArray = new ArrayList<>();
        public ArrayList<ScoreInfo> challengeKillArray = new ArrayList<>();
        public ArrayList<ScoreInfo> challengeLengthArray = new ArrayList<>();
    }

    public interface Callback {

        void onRankLoaded(RankInfo rankInfo, String action);

        void onRankError(String action);
    }

    private Callback callback;

    public RankInfoHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(String errorViewMessage, @Nullable JsonObject rootJson) {
        // The callback is used without a null check, here and in parseRankInfo.
        callback.onRankError(errorViewMessage);
    }

    @Override
    public void onSuccess(JsonObject rootJson) {
        parseRankInfo(rootJson, callback);
    }

    /**
     * Requires data with the arrays kill_top_list, length_top_list, challenge_kill_top_list and
     * challenge_length_top_list. A missing key throws; when this runs from onSuccess, the base
     * class turns that into onRankError with "Abnormal data".
     */
    public static void parseRankInfo(JsonObject rootJson, Callback callback) {
        //得到json数据
        JsonObject dataJson = rootJson.get("data").getAsJsonObject();
        JsonArray endlessKillTopList = dataJson.get("kill_top_list").getAsJsonArray();
        JsonArray endlessLengthTopList = dataJson.get("length_top_list").getAsJsonArray();
        JsonArray challengeKillTopList = dataJson.get("challenge_kill_top_list").getAsJsonArray();
        JsonArray challengeLengthTopList = dataJson.get("challenge_length_top_list").getAsJsonArray();

        // One Gson instance serves all four loops.
        Gson gson = new Gson();

        ArrayList<ScoreInfo> endlessKills = new ArrayList<>();
        ArrayList<ScoreInfo> endlessLengths = new ArrayList<>();
        ArrayList<ScoreInfo> challengeKills = new ArrayList<>();
        ArrayList<ScoreInfo> challengeLengths = new ArrayList<>();

        for (JsonElement je : endlessKillTopList) {
            // Gson fills score, nickname and avatar by field name, and each list keeps the
            // server's element order.
            ScoreInfo scoreInfo = gson.fromJson(je, ScoreInfo.class);
            endlessKills.add(scoreInfo);
        }

        for (JsonElement je : endlessLengthTopList) {
            ScoreInfo scoreInfo = gson.fromJson(je, ScoreInfo.class);
            endlessLengths.add(scoreInfo);
        }

        for (JsonElement je : challengeKillTopList) {
            ScoreInfo scoreInfo = gson.fromJson(je, ScoreInfo.class);
            challengeKills.add(scoreInfo);
        }

        for (JsonElement je : challengeLengthTopList) {
            ScoreInfo scoreInfo = gson.fromJson(je, ScoreInfo.class);
            challengeLengths.add(scoreInfo);
        }

        RankInfo rankInfo = new RankInfo();
        rankInfo.endlessKillArray = endlessKills;
        rankInfo.endlessLengthArray = endlessLengths;
        rankInfo.challengeKillArray = challengeKills;
        rankInfo.challengeLengthArray = challengeLengths;

        // Note the argument order: the parsed info comes first and the raw JSON text second,
        // unlike the other handlers here.
        callback.onRankLoaded(rankInfo, rootJson.toString());
    }
}
