/*
 * Sends every API POST through one shared AsyncHttpClient. It adds common platform, version,
 * device and channel parameters to the request map, plus uid and sid when a uid exists. The map is
 * turned into RequestParams and the response goes to the given handler. HttpHelper does no parsing
 * of its own, so the handler's callback alone decides what happens with the reply.
 */
package com.dalvozo.worm.request;

import android.text.TextUtils;

import com.dalvozo.worm.device.DeviceIdHelper;
import com.dalvozo.worm.util.AppInfo;
import com.dalvozo.worm.module.login.LoginHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责拼接参数，发送请求，并把结果交给Handler，不负责解析
 */
public class HttpHelper {

    /**
     * Created on the first post and reused for every later request.
     */
    private static AsyncHttpClient client;

    private static RequestParams buildParams(HashMap<String, String> inParamS) {
        RequestParams requestParams = new RequestParams();
        // Every entry is copied as a plain string pair, in the map's iteration order.
        for (Map.Entry<String, String> item : inParamS.entrySet()) {
            requestParams.put(item.getKey(), item.getValue());
        }
        return requestParams;
    }

    public static void post(final String url, HashMap<String, String> inParamS,
            final ResponseHandlerInterface rspHandlerInterface) {
        if (client == null) {
            client = new AsyncHttpClient();
        }

        // 系统参数
        HashMap<String, String> systemParam = new HashMap<>();
        if (inParamS != null) {
            // The caller's map is used directly, so the common keys are added to it. A caller
            // value under a common key such as platform is overwritten.
            systemParam = inParamS;
        }

        // 一些公共的参数

        systemParam.put("platform", "2");
        systemParam.put("version", AppInfo.getVersionName());
        systemParam.put("version_code", "" + AppInfo.getVersionCode());
        systemParam.put("device_id", DeviceIdHelper.getDeviceId());
        systemParam.put("market", AppInfo.getChannel());
        systemParam.put("channel", AppInfo.getChannel());
        systemParam.put("push_channel", "");
        systemParam.put("push_id", "111111111222222223333333344444444");
        
        // 有uid时才传uid和sid
        String uid = LoginHelper.getOrCreateUid();
        // Without a uid the request carries neither uid nor sid.
        if (!TextUtils.isEmpty(uid)) {
            systemParam.put("uid", uid);
            systemParam.put("sid", LoginHelper.getSid());
        }

        RequestParams params = buildParams(systemParam);

        StringBuilder sB = new StringBuilder();
        sB.append("网络请求---urlStr==");
        sB.append(url);
        sB.append("\n");
        sB.append("参数-->");
        sB.append(params.toString());

        // Returns at once. The handler receives the response or failure later.
        client.post(url, params, rspHandlerInterface);

    }
}
