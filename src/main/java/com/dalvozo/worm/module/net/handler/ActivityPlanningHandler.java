/*
 * Turns an activity notice response into a NoticeInfo and hands it, with the raw JSON text, to a
 * callback. A successful response is parsed directly; on error, a bundled asset is read and parsed
 * the same way. BaseResponseHandler catches exceptions thrown from onSuccess and routes them to
 * onError, so a malformed server body also falls back to the asset.
 */
package com.dalvozo.worm.module.net.handler;

import android.content.res.AssetManager;

import androidx.annotation.Nullable;

import com.dalvozo.worm.base.SkApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;

public class ActivityPlanningHandler extends BaseResponseHandler {

    public static class NoticeInfo {

        public static final int TYPE_DEFAULT = 1;
        /**
         * 未领取的金币
         */
        public static final int TYPE_COIN = 2;
        /**
         * 已领取的金币
         */
        public static final int TYPE_COIN_GAINED = 3;

        public int type;
        public int activityId;
        public String btnText;
        public int coin;
        public String title;
        public String imageUrl;
    }

    public interface Callback {

        void onNotice(String action, NoticeInfo noticeInfo);
    }

    /**
     * Expects data.activity with id, title, btn_text, imgurl, coin, type and is_receive; a missing
     * key makes its getter throw. A null root does nothing and skips the callback.
     */
    public static void parseActivity(JsonObject rootJson, Callback callback) {
        if (rootJson != null) {
            JsonObject activityJson = rootJson.getAsJsonObject("data").getAsJsonObject("activity");

            NoticeInfo noticeInfo = new NoticeInfo();

            noticeInfo.activityId = activityJson.get("id").getAsInt();
            noticeInfo.title = activityJson.get("title").getAsString();
            noticeInfo.btnText = activityJson.get("btn_text").getAsString();
            noticeInfo.imageUrl = activityJson.get("imgurl").getAsString();
            noticeInfo.coin = activityJson.get("coin").getAsInt();


            int type = activityJson.get("type").getAsInt();
            int isReceive = activityJson.get("is_receive").getAsInt();

            // Only type 1 yields a coin notice: is_receive 0 gives TYPE_COIN and 1 gives
            // TYPE_COIN_GAINED; anything else, e.g. type 2, stays TYPE_DEFAULT.
            noticeInfo.type = NoticeInfo.TYPE_DEFAULT;
            if (type == 1 && isReceive == 0) {
                noticeInfo.type = NoticeInfo.TYPE_COIN;
            } else if (type == 1 && isReceive == 1) {
                noticeInfo.type = NoticeInfo.TYPE_COIN_GAINED;
            }

            if (callback != null) {
                callback.onNotice(rootJson.toString(), noticeInfo);
            }
        }
    }

    private Callback listener;

    public ActivityPlanningHandler(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String errorViewMessage, @Nullable JsonObject rootJson) {

        // Used when the asset can't be read; when it can, its text, decoded as UTF-8, replaces
        // this skeleton.
        String json = "{" +
                "   \"data\":{ \"activity\":{} }" +
                "   }";
        try {

            AssetManager am = SkApplication.getInstance().getAssets();
            InputStream is = am.open("configDefault/xing_get_latest_activity_index.txt");
            byte[] buffer = new byte[is.available()];

            is.read(buffer);
            is.close();

            json = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        JsonParser parser = new JsonParser();
        parseActivity(parser.parse(json).getAsJsonObject(), listener);
    }

    @Override
    public void onSuccess(JsonObject rootJson) {
        parseActivity(rootJson, listener);
    }


}
