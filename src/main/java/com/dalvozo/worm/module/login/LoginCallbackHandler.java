/*
 * Stores the profile from a login response and reports it to an optional LoginCallback. On success
 * the server's user_info fields are merged over the stored profile and saved. On error the locally
 * stored profile is saved unchanged. Whenever a profile is saved, skins are reset and ids 1 to 10
 * are recorded as owned before the callback runs. A success response without user_info only calls
 * back with null.
 */
package com.dalvozo.worm.module.login;

import androidx.annotation.Nullable;

import com.dalvozo.worm.manager.UserSkinManager;
import com.dalvozo.worm.manager.UserSkinResetHelper;
import com.dalvozo.worm.module.net.handler.BaseResponseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Handles the login response by saving the profile, the server's fields over the stored ones, and
 * granting skins 1 to 10.
 */
public class LoginCallbackHandler extends BaseResponseHandler {

    /**
     * May be null; both handlers check it before calling.
     */
    LoginCallback callback;

    public LoginCallbackHandler(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * 联网获取失败后然后保存默认UI对象到本地，save本地底层默认信息
     */
    @Override
    public void onError(String msg, @Nullable JsonObject response) {
        // getUserInfo fills gaps with defaults and may generate a uid, a nickname and a random
        // avatar. Saving pins those values, so later reads agree instead of picking a new avatar
        // each time.
        UserInfo userInfo = LoginHelper.getUserInfo();

        LoginHelper.saveUserInfo(userInfo);

        // For visitors the nickname is also copied to a separate visitor_nick key.
        if (LoginHelper.isVisitor())
            LoginHelper.saveVisitorNick(userInfo.nickname);

        //保存皮肤信息
        UserSkinResetHelper.resetUserSkin();
        List<Integer> avatarList = new ArrayList<>();
        avatarList.addAll(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        UserSkinManager.getInstance().replaceOwnedSkins(avatarList);

        if (callback != null) {
            callback.onUserInfoLoaded(userInfo);
        }
    }

    @Override
    public void onSuccess(JsonObject obj) {
        // onSuccess expects obj.data to be a JSON object; if it is missing or not an object, this
        // line throws.
        JsonObject data = obj.get("data").getAsJsonObject();

        if (data.has("user_info") && data.get("user_info").isJsonObject()) {//判断是否有用户信息，有的话，保存UI到本地

            // The fields the server sends replace the stored ones; the others are kept.
            Gson gson = new Gson();
            // The stored profile becomes a JSON tree, and each server field replaces the entry of
            // the same name. For example, stored {nickname:"A", coin:30} with server {coin:50}
            // gives {nickname:"A", coin:50}. Gson skips static fields when serializing and ignores
            // unknown keys on fromJson.
            JsonObject merged = gson.toJsonTree(LoginHelper.getUserInfo()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : data.getAsJsonObject("user_info").entrySet()) {
                merged.add(field.getKey(), field.getValue());
            }
            UserInfo userInfo = gson.fromJson(merged, UserInfo.class);

            LoginHelper.saveUserInfo(userInfo);

            if (LoginHelper.isVisitor())
                LoginHelper.saveVisitorNick(userInfo.nickname);

            //保存皮肤信息
            UserSkinResetHelper.resetUserSkin();
            List<Integer> avatarList = new ArrayList<>();
            avatarList.addAll(Arrays.asList(1, 2, 3, 4, 5, 6, 7,
                    8, 9, 10));
            UserSkinManager.getInstance().replaceOwnedSkins(avatarList);

            if (callback != null) {
                callback.onUserInfoLoaded(userInfo);
            }

        } else {
            // Null means no profile arrived; nothing is saved and skins are left alone.
            if (callback != null) {
                callback.onUserInfoLoaded(null);
            }
        }

    }

}
