/*
 * Sends profile requests through HttpHelper. fetchUserInfo posts an empty map and reports through
 * a LoginCallbackHandler. Each of the four update helpers puts one field into a fresh map and
 * sends it via postUserInfo, answered by an UpdateUserInfoHandler.
 */
package com.dalvozo.worm.remote.request.api;

import com.dalvozo.worm.module.login.LoginCallback;
import com.dalvozo.worm.module.login.LoginCallbackHandler;
import com.dalvozo.worm.module.net.handler.UpdateUserInfoHandler;
import com.dalvozo.worm.request.ApiUrls;
import com.dalvozo.worm.request.HttpHelper;

import java.util.HashMap;

public class ProfileApi {

    /**
     * Reuses the login callback handler, so user info arrives through the same LoginCallback path
     * as login responses.
     */
    public static void fetchUserInfo(LoginCallback listener) {
        HttpHelper.post(ApiUrls.USER_INFO_URL, new HashMap(), new LoginCallbackHandler(listener));
    }

    public static void updateAge(String age, UpdateUserInfoHandler.UpdateUserInfoCallback listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("age", age);
        postUserInfo(params, listener);
    }

    public static void updateGender(int gender, UpdateUserInfoHandler.UpdateUserInfoCallback listener) {
        HashMap params = new HashMap();
        // Gender is converted to a decimal string; the other fields are already strings and are
        // sent as given.
        params.put("gender", "" + gender);
        postUserInfo(params, listener);
    }

    public static void updateAvatar(String img, UpdateUserInfoHandler.UpdateUserInfoCallback listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("avatar", img);
        postUserInfo(params, listener);
    }

    public static void updateNickname(String nickname, UpdateUserInfoHandler.UpdateUserInfoCallback listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        postUserInfo(params, listener);
    }

    /**
     * Public, so callers can also send several fields in one request, all answered through a
     * single UpdateUserInfoHandler.
     */
    public static void postUserInfo(HashMap<String, String> params, UpdateUserInfoHandler.UpdateUserInfoCallback listener) {
        HttpHelper.post(ApiUrls.UPDATE_USER_INFO_URL, params, new UpdateUserInfoHandler(listener));
    }

}
