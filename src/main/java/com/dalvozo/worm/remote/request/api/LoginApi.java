/*
 * Posts logout and visitor-login requests with empty parameter maps. Both route the response
 * through a LoginCallbackHandler around the caller's LoginCallback.
 */
package com.dalvozo.worm.remote.request.api;

import com.dalvozo.worm.module.login.LoginCallback;
import com.dalvozo.worm.module.login.LoginCallbackHandler;
import com.dalvozo.worm.request.ApiUrls;
import com.dalvozo.worm.request.HttpHelper;

import java.util.HashMap;

public class LoginApi {

    public static void requestLogout(LoginCallback listener) {
        HttpHelper.post(ApiUrls.LOGOUT_URL, new HashMap(), new LoginCallbackHandler(listener));
    }

    public static void requestRegisterInfo(LoginCallback listener) {
        // Posts to the visitor login URL.
        HttpHelper.post(ApiUrls.VISITOR_LOGIN_URL, new HashMap(), new LoginCallbackHandler(listener));
    }
}
