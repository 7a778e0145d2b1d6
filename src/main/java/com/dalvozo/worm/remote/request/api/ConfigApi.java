/*
 * Static wrappers that post configuration requests through HttpHelper, each wrapping the caller's
 * callback in the matching response handler.
 */
package com.dalvozo.worm.remote.request.api;

import com.dalvozo.worm.module.net.handler.BanWordHandler;
import com.dalvozo.worm.module.net.handler.ShareQrHandler;
import com.dalvozo.worm.request.ApiUrls;
import com.dalvozo.worm.request.HttpHelper;

import java.util.HashMap;

public class ConfigApi {

    public static void setBanWordVersion(int banwordVersion, BanWordHandler.Callback listener) {
        HashMap params = new HashMap();
        // The version is sent as a decimal string under ban_word_version.
        params.put("ban_word_version", "" + banwordVersion);
        HttpHelper.post(ApiUrls.BAN_WORD_URL, params, new BanWordHandler(listener));
    }

    public static void fetchConfig(ShareQrHandler.ShareQrCallback listener) {
        // Posts with no parameters.
        HttpHelper.post(ApiUrls.SHARE_QR_CODE_URL, new HashMap(), new ShareQrHandler(listener));
    }
}
