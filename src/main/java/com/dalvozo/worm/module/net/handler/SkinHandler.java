/*
 * Reports the skin ids the user owns, both as a list and as JSON text. On success the server's ids
 * are merged with the locally stored skin JSON from UserSkinManager: server ids come first and
 * local ones are appended without duplicates. On error the local JSON alone is used, falling back
 * to a bundled asset file and then to an empty skin list.
 */
package com.dalvozo.worm.module.net.handler;

import androidx.annotation.Nullable;

import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.manager.UserSkinManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SkinHandler  extends BaseResponseHandler {



    public interface SkinCallback {
        void onSkins(String json,ArrayList<Integer> res);
    }

    SkinCallback callback;

    public SkinHandler(SkinCallback callback) {
        this.callback = callback;
    }

    /**
     * Expects the shape {"data":{"skin":[ids]}} with integer elements; a null json skips the
     * callback.
     */
    public static void dispatchSkins(JsonObject json, SkinCallback callback) {
        if(json != null) {
            // 获取用户拥有的皮肤
            JsonObject dataJson = json.get("data").getAsJsonObject();
            JsonArray arr = dataJson.get("skin").getAsJsonArray();
            ArrayList<Integer> res = new ArrayList<Integer>();
            for (JsonElement i : arr) {
                res.add(i.getAsInt());
            }
            callback.onSkins(json.toString(),res);
        }
    }


    @Override
    public void onError(String errorStr, @Nullable   JsonObject jsonObject) {

        // The fallback order on error is the stored user skins, then the asset file, then an empty
        // list if reading the asset throws.
        JsonObject localSkin = UserSkinManager.getInstance().getUserSkinJson();
        if (localSkin == null) {
            String str = null;
            try {
                InputStream inputStream = SkApplication.getInstance().getAssets().open("configDefault/xing_get_user_skin_index.txt");
                // available() is taken as the whole file size, a single read fills the buffer, and
                // the bytes are decoded as UTF-8.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                str = new String(buffer, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
                // 预设的json
                str = "{ \"data\":{ \"skin\":[] } }";
            }
            JsonParser parser = new JsonParser();
            localSkin = parser.parse(str).getAsJsonObject();
        }
        dispatchSkins( localSkin,callback);
    }

    @Override
    public void onSuccess( JsonObject result) {

        JsonObject mergedJson = null;
        JsonObject localSkin = UserSkinManager.getInstance().getUserSkinJson();
        // Unlike onError, this path reads no asset file; a missing local record just leaves
        // nothing to merge.
        if (localSkin == null) {
            String str = null;
            // 预设的json
            str = "{ \"data\":{ \"skin\":[] } }";
            JsonParser parser = new JsonParser();
            localSkin = parser.parse(str).getAsJsonObject();
        }

        ArrayList<Integer> res = new ArrayList<>();

        if(result != null) {
            JsonObject dataJson = result.get("data").getAsJsonObject();
            JsonArray arr = dataJson.get("skin").getAsJsonArray();

            for (JsonElement i : arr) {
                res.add(i.getAsInt());
            }
        }

        // Example: server ids [3, 5] and local ids [5, 7] give [3, 5, 7]; contains() keeps each id
        // once.
        JsonArray arrLocal = localSkin.get("data").getAsJsonObject().get("skin").getAsJsonArray();
        for (JsonElement i : arrLocal) {
            int id = i.getAsInt();
            if (!res.contains(id)) {
                res.add(id);
            }
        }
        // The merged list is wrapped back into the same data.skin shape that dispatchSkins reads,
        // so the JSON text handed out matches a server reply.
        String str = "" +
                "{" +
                "  \"data\":" +
                "{\"skin\":" + new Gson().toJson(res) + "}" +
                "  }";
        mergedJson =  new JsonParser().parse(str).getAsJsonObject();

        callback.onSkins(mergedJson.toString(),res);
    }


}
